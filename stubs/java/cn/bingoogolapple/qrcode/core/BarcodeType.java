// Stand-in for BGAQRCode's BarcodeType (cn.bingoogolapple.qrcode, served by no registry): which
// codes the scanner decodes.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ONLY_QR_CODE
}
