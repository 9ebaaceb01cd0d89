package com.miretor.wingdriver.utility;

/**
 * What a camera scan returned: the decoded text, the name of its barcode format and the rest of
 * what the scanner screen puts into its result.
 */
public final class ScanResult {

    private final String contents;
    private final String formatName;
    private final byte[] rawBytes;
    private final Integer orientation;
    private final String errorCorrectionLevel;
    private final String barcodeImagePath;

    public ScanResult(String contents, String formatName, byte[] rawBytes, Integer orientation,
                      String errorCorrectionLevel, String barcodeImagePath) {
        this.contents = contents;
        this.formatName = formatName;
        this.rawBytes = rawBytes;
        this.orientation = orientation;
        this.errorCorrectionLevel = errorCorrectionLevel;
        this.barcodeImagePath = barcodeImagePath;
    }

    public String getContents() {
        return contents;
    }

    /**
     * The barcode format, for example "CODE_128".
     */
    public String getBarcodeType() {
        return formatName;
    }
}
