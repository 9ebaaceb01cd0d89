package com.symbol.emdk.barcode;

/**
 * Stand-in for a Zebra EMDK scanner's settings (see com.symbol.emdk.EMDKManager): the symbologies
 * it decodes.
 */
public class ScannerConfig {

    public final DecoderParams decoderParams = new DecoderParams();

    public static class DecoderParams {
        public final Decoder ean8 = new Decoder();
        public final Decoder ean13 = new Decoder();
        public final Decoder code39 = new Decoder();
        public final Decoder code128 = new Decoder();
    }

    public static class Decoder {
        public boolean enabled;
    }
}
