package de.melrobex.signocapture.connection;

/**
 * BonjourConnector must be implemented for sign service registration and unregistration.
 */
public interface BonjourConnector {
    /**
     * Register a new mDNS service on a free port.
     *
     * @param serviceName Name of service.
     */
    void registerService(String serviceName);

    /**
     * Unregister current mDNS service.
     */
    void unRegisterService();
}
