package com.galvevik.mpossdk.api.terminal;

public class ConfigHandler {

    /**
     * Both objects are created and dropped, so the handler keeps no state.
     */
    public ConfigHandler() {
        new MerchantConfig();
        new TerminalDetails();
    }

    // The passed configuration is not retained.
    public void acceptTerminalDetails( TerminalDetails det){
    }
    public void acceptMerchantConfig(MerchantConfig config){
    }
}
