// Shared by the payment stand-ins (Alipay, WeChat): the notice a payment gateway's server sends the
// merchant's backend once a payment is made, a form POST to the backend's notify address.
package com.teltebex.standin;

public final class GatewayNotice {
    private GatewayNotice() { }

    public static void post(String url, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            c.getResponseCode();
            c.disconnect();
        } catch (java.io.IOException e) {
            // the notice is lost, as it can be on a real network
        }
    }
}
