/*
 * Maps a file name to a server-relative icon path by its last extension, compared without regard
 * to case. Images, audio, video, office documents, text, PDF and zip each get their own icon, and
 * any other name, including one with no dot, gets the generic file icon.
 */
package com.weldezo.wifidroid;

class FileIconResolver {
    static String getIconPath(String fileName) {
        String iconPath = null;
        // fileName must not be null, since calling lastIndexOf on null throws; only the text from
        // the last dot counts, so "a.tar.zip" gets the zip icon.
        int extensionStart = fileName.lastIndexOf('.');
        String extension;
        if (extensionStart != -1) {
            // The extension keeps its dot, so every comparison below includes it; a name ending in
            // a dot yields "." and falls through to the generic icon.
            extension = fileName.substring(extensionStart);
            if (extension.equalsIgnoreCase(".jpg") || extension.equalsIgnoreCase(".png") || extension.equalsIgnoreCase(".gif") || extension.equalsIgnoreCase(".tiff")) {
                iconPath = "/.wifidroid/icons/image_icon.png";
            } else if (!extension.equalsIgnoreCase(".mp3") && !extension.equalsIgnoreCase(".wma") && !extension.equalsIgnoreCase(".m4a") && !extension.equalsIgnoreCase(".wav") && !extension.equalsIgnoreCase(".ogg")) {
                if (!extension.equalsIgnoreCase(".mp4") && !extension.equalsIgnoreCase(".3gp") && !extension.equalsIgnoreCase(".wmv") && !extension.equalsIgnoreCase(".avi")) {
                    if (!extension.equalsIgnoreCase(".doc") && !extension.equalsIgnoreCase(".docx") && !extension.equalsIgnoreCase(".xls") && !extension.equalsIgnoreCase(".xlsx") && !extension.equalsIgnoreCase(".ppt") && !extension.equalsIgnoreCase(".pptx") && !extension.equalsIgnoreCase(".odt") && !extension.equalsIgnoreCase(".ods") && !extension.equalsIgnoreCase(".odp")) {
                        if (!extension.equalsIgnoreCase(".txt") && !extension.equalsIgnoreCase(".rtf") && !extension.equalsIgnoreCase(".log")) {
                            if (extension.equalsIgnoreCase(".pdf")) {
                                iconPath = "/.wifidroid/icons/pdf_icon.png";
                            } else if (extension.equalsIgnoreCase(".zip")) {
                                iconPath = "/.wifidroid/icons/zip_icon.png";
                            } else {
                                iconPath = "/.wifidroid/icons/file_icon.png";
                            }
                        } else {
                            iconPath = "/.wifidroid/icons/text_icon.png";
                        }
                    } else {
                        iconPath = "/.wifidroid/icons/officedoc_icon.png";
                    }
                } else {
                    iconPath = "/.wifidroid/icons/video_icon.png";
                }
            } else {
                iconPath = "/.wifidroid/icons/audio_icon.png";
            }
        } else {
            // A name with no dot gets the generic file icon.
            iconPath = extensionStart == -1 ? "/.wifidroid/icons/file_icon.png" : "/.wifidroid/icons/file_icon.png";
        }

        return iconPath;
    }
}
