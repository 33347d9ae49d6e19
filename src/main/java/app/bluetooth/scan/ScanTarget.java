package app.bluetooth.scan;

/**
 * Интерфейс, реализуемый BleScanCallback.
 */
public interface ScanTarget {}
