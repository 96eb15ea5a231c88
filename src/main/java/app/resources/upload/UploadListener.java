/*
 * Callback pair through which VideoUploader reports byte progress over both files and the final
 * outcome of one upload.
 */
package app.resources.upload;

/**
 * 视频上传的进度与结果回调（在主线程调用）
 */
public interface UploadListener {

    void onUploadProgress(long uploaded, long total);

    /**
     * result.code为0表示上传成功
     */
    void onUploadResult(UploadResult result);
}
