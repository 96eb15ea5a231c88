/*
 * Outcome pair built by VideoUploader, which uses code 0 for success and -1 for every failure it
 * reports.
 */
package app.resources.upload;

/**
 * 上传结果：code为0表示成功，否则message为失败原因
 */
public class UploadResult {
    public int code;
    public String message;

    public UploadResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
