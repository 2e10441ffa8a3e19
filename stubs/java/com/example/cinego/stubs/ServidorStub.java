package com.example.cinego.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Servidor local que reemplaza a TMDb y al servicio de consulta de DNI durante las ejecuciones y
 * las pruebas. No es ninguno de los servicios reales: solo responde con los datos inventados de
 * la carpeta de datos y escucha únicamente en 127.0.0.1.
 *
 * <p>Los archivos de datos son JSON Lines (un objeto JSON por línea), así que no hace falta un
 * parser de JSON: los resultados son las propias líneas unidas con comas.
 *
 * <p>Uso desde la raíz del repositorio:
 * {@code java stubs/java/com/example/cinego/stubs/ServidorStub.java [puerto]}
 */
public class ServidorStub {

    private static final int PUERTO_POR_DEFECTO = 8089;
    private static final int TAMANO_PAGINA = 20;
    private static final String ARCHIVO_PELICULAS = "peliculas_populares.jsonl";
    private static final String ARCHIVO_PERSONAS = "personas_dni.jsonl";
    private static final String TIPO_JSON = "application/json; charset=utf-8";

    private static final String ERROR_API_KEY =
            "{\"status_code\":7,\"status_message\":\"Invalid API key: You must be granted a valid key.\",\"success\":false}";

    private static final Pattern NUMERO_DOCUMENTO =
            Pattern.compile("\"document_number\"\\s*:\\s*\"([^\"]*)\"");

    public static HttpServer iniciar(int puerto, Path datos) throws IOException {
        List<String> peliculas = leerLineas(datos.resolve(ARCHIVO_PELICULAS));
        Map<String, String> personas = new HashMap<>();
        for (String linea : leerLineas(datos.resolve(ARCHIVO_PERSONAS))) {
            Matcher m = NUMERO_DOCUMENTO.matcher(linea);
            if (m.find()) {
                personas.put(m.group(1), linea);
            }
        }

        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", intercambio -> {
            try {
                atender(intercambio, peliculas, personas);
            } finally {
                intercambio.close();
            }
        });
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO_POR_DEFECTO;
        HttpServer servidor = iniciar(puerto, Paths.get("stubs", "data"));
        String base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
        System.out.println("Servidor stub escuchando (solo local).");
        System.out.println("  URL base TMDb:   " + base + "3/");
        System.out.println("  URL base DNI:    " + base);
        System.out.println("Ctrl+C para detener.");
    }

    private static void atender(HttpExchange intercambio, List<String> peliculas,
                                Map<String, String> personas) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        boolean rutaConocida = "/3/movie/popular".equals(ruta) || "/v1/reniec/dni".equals(ruta);
        if (!rutaConocida) {
            responder(intercambio, 404, "{\"error\":\"Ruta no encontrada\"}");
            return;
        }
        Map<String, String> consulta = leerConsulta(intercambio.getRequestURI().getRawQuery());
        if ("/3/movie/popular".equals(ruta)) {
            atenderPopulares(intercambio, consulta, peliculas);
        } else {
            atenderDni(intercambio, consulta, personas);
        }
    }

    private static void atenderPopulares(HttpExchange intercambio, Map<String, String> consulta,
                                         List<String> peliculas) throws IOException {
        String apiKey = consulta.get("api_key");
        // Any non-blank api_key is accepted here, unlike TMDb, which answers 401 with status_code
        // 7 to a key it does not recognise.
        if (apiKey == null || apiKey.trim().isEmpty()) {
            responder(intercambio, 401, ERROR_API_KEY);
            return;
        }
        // language se acepta y se ignora: los datos tienen un solo idioma.
        int pagina = 1;
        String textoPagina = consulta.get("page");
        if (textoPagina != null) {
            try {
                pagina = Integer.parseInt(textoPagina.trim());
            } catch (NumberFormatException e) {
                pagina = 0;
            }
            // Only pages below 1 are rejected here, unlike TMDb, which also rejects pages above
            // 500.
            if (pagina < 1) {
                responder(intercambio, 400, "{\"status_code\":22,\"status_message\":"
                        + "\"Invalid page: Pages start at 1 and must be a whole number.\",\"success\":false}");
                return;
            }
        }
        int total = peliculas.size();
        int totalPaginas = (total + TAMANO_PAGINA - 1) / TAMANO_PAGINA;
        long desde = (long) (pagina - 1) * TAMANO_PAGINA;
        List<String> resultados = desde >= total
                ? List.of()
                : peliculas.subList((int) desde, (int) Math.min(desde + TAMANO_PAGINA, total));
        String cuerpo = "{\"page\":" + pagina
                + ",\"results\":[" + String.join(",", resultados) + "]"
                + ",\"total_pages\":" + totalPaginas
                + ",\"total_results\":" + total + "}";
        responder(intercambio, 200, cuerpo);
    }

    private static void atenderDni(HttpExchange intercambio, Map<String, String> consulta,
                                   Map<String, String> personas) throws IOException {
        String autorizacion = intercambio.getRequestHeaders().getFirst("Authorization");
        if (autorizacion == null || !autorizacion.startsWith("Bearer ")
                || autorizacion.substring("Bearer ".length()).trim().isEmpty()) {
            responder(intercambio, 401, "{\"error\":\"Token de autorización ausente o inválido\"}");
            return;
        }
        String numero = consulta.get("numero");
        String persona = numero == null ? null : personas.get(numero.trim());
        if (persona == null) {
            responder(intercambio, 404, "{\"error\":\"No se encontró el DNI consultado\"}");
            return;
        }
        responder(intercambio, 200, persona);
    }

    private static List<String> leerLineas(Path archivo) throws IOException {
        List<String> lineas = new ArrayList<>();
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8)) {
            String limpia = linea.trim();
            if (!limpia.isEmpty()) {
                lineas.add(limpia);
            }
        }
        return lineas;
    }

    private static Map<String, String> leerConsulta(String consultaCruda) {
        Map<String, String> parametros = new HashMap<>();
        if (consultaCruda == null || consultaCruda.isEmpty()) {
            return parametros;
        }
        for (String par : consultaCruda.split("&")) {
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.putIfAbsent(URLDecoder.decode(nombre, StandardCharsets.UTF_8),
                    URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return parametros;
    }

    private static void responder(HttpExchange intercambio, int codigo, String cuerpo)
            throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", TIPO_JSON);
        intercambio.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
