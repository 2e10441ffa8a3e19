/*
 * Gson target for one page of popular movies; results stays null when the JSON lacks it.
 */
package com.example.cinego.api;

import java.util.List;

public class TmdbMovieResponse {

    private int page;

    private List<PeliculaApi> results;

    public int getPage() {
        return page;
    }

    public List<PeliculaApi> getResults() {
        return results;
    }
}
