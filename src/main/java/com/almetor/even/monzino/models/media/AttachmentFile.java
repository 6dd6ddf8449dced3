/*
 * Holds one attachment's data as plain fields with accessors; nothing in it computes a value or
 * ties one field to another.
 */
package com.almetor.even.monzino.models.media;

import app.model.types.media.MediaType;

/**
 * A file attached to a diary note. referenceId is the id of the card showing it, and selected
 * marks it for deletion.
 */
public class AttachmentFile {

    public String name;
    public String extension;
    public String path;
    public MediaType attachmentFileType;
    /**
     * An int set by the caller through setReferenceId; the class never derives or checks it.
     */
    public int referenceId;
    /**
     * A plain flag that callers set and read back; the class never clears it, so it keeps its
     * value until setSelected is called again.
     */
    public boolean selected;

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaType getAttachmentFileType() {
        return attachmentFileType;
    }

    public void setAttachmentFileType(MediaType attachmentFileType) {
        this.attachmentFileType = attachmentFileType;
    }

    public int getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(int referenceId) {
        this.referenceId = referenceId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
