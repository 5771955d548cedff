/*
 * Each constant carries its resolution modes in EResolutionMode order, from QHD down to LD.
 * getResolutionItem returns the constant's own array, so writing into it changes the constant for
 * every caller.
 */
package com.dordato.ipclibrary.model;

/**
 * The stream definitions a camera platform offers.
 */
public enum EDefinitionItem {
    NORMAL(EResolutionMode.HD, EResolutionMode.SD),
    LOWEST(EResolutionMode.HD, EResolutionMode.SD, EResolutionMode.LD),
    MSTAR_313E(EResolutionMode.FHD, EResolutionMode.SD),
    MSTAR_400W(EResolutionMode.QHD, EResolutionMode.HD, EResolutionMode.SD);

    private final EResolutionMode[] resolutionItem;

    EDefinitionItem(EResolutionMode... resolutionItem) {
        this.resolutionItem = resolutionItem;
    }

    public EResolutionMode[] getResolutionItem() {
        return resolutionItem;
    }

    public enum EResolutionMode {
        QHD, FHD, HD, SD, LD
    }
}
