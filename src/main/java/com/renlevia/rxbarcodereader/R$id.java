/*
 * Lists id resource identifiers as compile-time int constants. The values rise with the
 * alphabetical names but leave gaps, for example 2131361908 to 2131362108, so none can be derived
 * from another.
 */
package com.renlevia.rxbarcodereader;

public final class R$id {
    public static final int adjust_height = 2131361892;
    public static final int adjust_width = 2131361893;
    public static final int auto = 2131361908;
    public static final int dark = 2131362108;
    public static final int icon_only = 2131362327;
    public static final int light = 2131362466;
    public static final int none = 2131362621;
    public static final int standard = 2131362876;
    public static final int wide = 2131363244;

    private R$id() {
    }
}
