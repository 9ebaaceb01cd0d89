package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded file: its attachment id and URL. Before the upload the id may hold a local
 * placeholder number and the URL a local path.
 */
public class FileUploadMultipleData {

    @SerializedName("id")
    private Long id;
    @SerializedName("url")
    private String url;

    public Long getId() {
        return id;
    }

    /**
     * Takes the id as text; it must hold a number.
     */
    public void setId(String id) {
        this.id = Long.valueOf(id);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
