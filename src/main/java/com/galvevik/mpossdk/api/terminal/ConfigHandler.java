package com.galvevik.mpossdk.api.terminal;

public class ConfigHandler {

    /**
     * The handler keeps no state.
     */
    public ConfigHandler() {
    }

    // The passed configuration is not retained.
    public void acceptTerminalDetails( TerminalDetails det){
    }
    public void acceptMerchantConfig(MerchantConfig config){
    }
}
