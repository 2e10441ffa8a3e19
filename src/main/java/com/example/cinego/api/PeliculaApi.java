/*
 * Holds one result of TMDb's movie/popular list as Gson fills it. Each field is bound to its JSON
 * key through SerializedName, and the class exposes only getters. A key missing from the response
 * leaves its field at null or 0.
 */
package com.example.cinego.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Un estreno tal como lo devuelve TMDb en movie/popular. */
public class PeliculaApi {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("overview")
    private String overview;

    /**
     * TMDb returns a relative image path here, not a full URL.
     */
    @SerializedName("poster_path")
    private String posterPath;

    @SerializedName("release_date")
    private String releaseDate;

    @SerializedName("vote_average")
    private double voteAverage;

    @SerializedName("genre_ids")
    private List<Integer> genreIds;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getOverview() { return overview; }
    public String getPosterPath() { return posterPath; }
    public String getReleaseDate() { return releaseDate; }
    public double getVoteAverage() { return voteAverage; }
    public List<Integer> getGenreIds() { return genreIds; }
}
