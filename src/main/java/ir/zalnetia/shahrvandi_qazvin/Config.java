/*
 * Holds the fixed file upload address and the directory name for captured images and videos.
 */
package ir.zalnetia.shahrvandi_qazvin;

public class Config {
    // File upload url (replace the ip with your server address)
    public static final String FILE_UPLOAD_URL = "http://192.168.0.104/AndroidFileUpload/fileUpload.php";

    // Directory name to store captured images and videos
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
