package de.fenvora.conexoapplite.model.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import de.fenvora.conexoapplite.model.persistence.MasterDataDomain;

/**
 * Common part of custom and master data documents. The binary is fetched from downloadUrl and
 * stored in the app's files under fileNameOnFileSystem.
 */
public class Document extends MasterDataDomain implements Serializable {

    /**
     * id is the key named by entityID in the subclasses' EntityRequest annotations.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    /**
     * Name of a DocumentType constant.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("mimeType")
    private String mimeType;

    /**
     * Size in bytes; at most this many bytes are read on download.
     */
    @SerializedName("size")
    private Long size;

    /**
     * The name as sent by the portal; the local copy is looked up under fileNameOnFileSystem
     * instead.
     */
    @SerializedName("fileName")
    private String fileName;

    @SerializedName("fileNameOnFileSystem")
    private String fileNameOnFileSystem;

    /**
     * Path relative to the portal URL.
     */
    @SerializedName("downloadUrl")
    private String downloadUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Boxed Long: null when the JSON has no size, so callers check before unboxing.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileNameOnFileSystem() {
        return fileNameOnFileSystem;
    }

    public void setFileNameOnFileSystem(String fileNameOnFileSystem) {
        this.fileNameOnFileSystem = fileNameOnFileSystem;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
