package me.taldenex.simpleprints.util;

public class UploadUtil {

    /**
     * The S3 key of an upload: the unique name plus the extension of the local file, "jpg" when it
     * has none. Example: ("/cache/photo.png", "abc") gives "abc.png".
     */
    public static String getMediaNameOfLocalFile(String localPath, String uniqueName) {
        String fileName = localPath.substring(localPath.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        String extension = dot >= 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1).toLowerCase() : "jpg";
        return uniqueName + "." + extension;
    }
}
