/*
 * Holds one file's music tags as plain fields. The strings start as null, and albumId starts at 0
 * until a setter runs.
 */
package com.obtazo.consolidator.helper;

/**
 * Music tags of one audio file, as MetaDataHelper reads them; any tag may be null.
 */
public class MetaDataInfo {
    private String title;
    private String artist;
    private String album;
    private String genre;
    /**
     * Has only a setter, so the value can be stored here but not read back through this class.
     */
    private long albumId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
