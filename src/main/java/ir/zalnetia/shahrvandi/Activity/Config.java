package ir.zalnetia.shahrvandi.Activity;

/**
 * Same constants as ir.zalnetia.shahrvandi.Config. The imports decide which class is used.
 */
public class Config {
    // File upload url
    public static final String FILE_UPLOAD_URL = "http://192.168.0.104/AndroidFileUpload/fileUpload.php";

    // Directory name to store captured images and videos
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
