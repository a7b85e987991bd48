package ir.zalnetia.shahrvandi;

/**
 * Holds constants only. A class with the same name and values exists in the Activity package, and
 * the imports decide which one applies.
 */
public class Config {
    // File upload url
    public static final String FILE_UPLOAD_URL = "http://192.168.0.104/AndroidFileUpload/fileUpload.php";

    // Directory name to store captured images and videos
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
