/*
 * Sends verification codes by email, with helpers to normalize an address, check that it is a
 * well-formed Gmail address, and mask it for display. enviarCodigo queues each send on one shared
 * background thread, so sends run one at a time in call order. enviar builds an authenticated SMTP
 * session and the message, and the outcome is posted back to the main thread through Callback.
 * estaConfigurado tells callers whether sender credentials are set.
 */
package com.example.cinego.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class CorreoOtpSender {

    /**
     * Used here only in the email text, to tell the recipient how long the code lasts.
     */
    public static final int MINUTOS_VIGENCIA = 5;

    private static final String USUARIO_SMTP = "remitente@correo.example";
    private static final String CLAVE_APP_SMTP = "YOUR_SMTP_APP_PASSWORD";

    /**
     * Matched after normalizar, so case and surrounding spaces do not matter. The local part has 1
     * to 64 characters, starts and ends with a letter or digit, and may hold . + _ - in between.
     */
    private static final Pattern PATRON_GMAIL =
            Pattern.compile("^[a-z0-9](?:[a-z0-9.+_-]{0,62}[a-z0-9])?@gmail\\.com$");

    /**
     * One worker thread is shared by all sends, which keeps them sequential.
     */
    private static final ExecutorService EJECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler HILO_PRINCIPAL = new Handler(Looper.getMainLooper());

    private CorreoOtpSender() {
    }

    /**
     * Both methods are invoked on the main thread.
     */
    public interface Callback {
        void onEnviado();
        void onError(String mensaje);
    }

    public static String normalizar(String correo) {
        // A null address becomes "", which the Gmail pattern rejects.
        return correo == null ? "" : correo.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean esGmailValido(String correo) {
        return PATRON_GMAIL.matcher(normalizar(correo)).matches();
    }

    public static boolean estaConfigurado() {
        return !TextUtils.isEmpty(USUARIO_SMTP)
                && !TextUtils.isEmpty(CLAVE_APP_SMTP);
    }

    public static String enmascarar(String correo) {
        int arroba = correo.indexOf('@');
        if (arroba <= 2) {
            return correo;
        }
        StringBuilder enmascarado = new StringBuilder(correo.substring(0, 2));
        for (int i = 2; i < arroba; i++) {
            enmascarado.append('*');
        }
        return enmascarado.append(correo.substring(arroba)).toString();
    }

    public static void enviarCodigo(String destinatario, String codigo, String motivo,
                                    Callback callback) {
        EJECUTOR.execute(() -> {
            try {
                enviar(destinatario, codigo, motivo);
                // onEnviado runs only after Transport.send returned without throwing.
                HILO_PRINCIPAL.post(callback::onEnviado);
            } catch (MessagingException | UnsupportedEncodingException e) {
                // Some exceptions carry no message, so the class name is reported instead.
                String detalle = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                HILO_PRINCIPAL.post(() -> callback.onError(detalle));
            }
        });
    }

    private static void enviar(String destinatario, String codigo, String motivo)
            throws MessagingException, UnsupportedEncodingException {
        Properties propiedades = new Properties();
        // This uses implicit SSL on port 465 (host and port can be changed with the system
        // properties of the same name) with authentication. The 15-second timeouts stop a
        // stalled connection from holding the only worker indefinitely.
        propiedades.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        propiedades.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
        propiedades.put("mail.smtp.auth", "true");
        propiedades.put("mail.smtp.ssl.enable", "true");
        propiedades.put("mail.smtp.ssl.checkserveridentity", "true");
        propiedades.put("mail.smtp.connectiontimeout", "15000");
        propiedades.put("mail.smtp.timeout", "15000");
        propiedades.put("mail.smtp.writetimeout", "15000");

        // The Authenticator supplies the sender credentials when the session logs in.
        Session sesion = Session.getInstance(propiedades, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(USUARIO_SMTP, CLAVE_APP_SMTP);
            }
        });

        MimeMessage correo = new MimeMessage(sesion);
        // The display name, subject and body are encoded as UTF-8 so accented text survives.
        correo.setFrom(new InternetAddress(USUARIO_SMTP, "CineGo", "UTF-8"));
        correo.setRecipients(Message.RecipientType.TO,
                InternetAddress.parse(destinatario, true));
        correo.setSubject("Tu código de verificación CineGo: " + codigo, "UTF-8");
        correo.setText("Hola,\n\n"
                + "Usa este código para " + motivo + " en CineGo:\n\n"
                + "    " + codigo + "\n\n"
                + "El código vence en " + MINUTOS_VIGENCIA + " minutos. Si no fuiste tú, ignora "
                + "este correo: nadie podrá entrar a tu cuenta sin este código.\n\n"
                + "— Equipo CineGo", "UTF-8");

        Transport.send(correo);
    }
}
