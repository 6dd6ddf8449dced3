package app.net.multipart;

/**
 * Text part of a multipart body: content type and content.
 */
public final class MultipartPart {

    public String contentType;
    public String content;

    public MultipartPart(String contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }
}
