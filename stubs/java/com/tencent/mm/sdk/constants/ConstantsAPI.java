// Stand-in for the old WeChat SDK's command type constants (only the payment one is used).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() { }
}
