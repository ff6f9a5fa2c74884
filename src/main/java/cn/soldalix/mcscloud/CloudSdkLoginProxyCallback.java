/*
 * Notifies a caller when a login starts, fails or succeeds.
 */
package cn.soldalix.mcscloud;

public interface CloudSdkLoginProxyCallback {
    void onLogin();
    void onLoginFailed();
    void onLoginSuccess();
}
