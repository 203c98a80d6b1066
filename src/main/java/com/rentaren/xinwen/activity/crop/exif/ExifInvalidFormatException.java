/*
 * Checked exception carrying a message about badly formatted EXIF data.
 */
package com.rentaren.xinwen.activity.crop.exif;

public class ExifInvalidFormatException extends Exception {

    public ExifInvalidFormatException(String meg){
        super(meg);
    }

}
