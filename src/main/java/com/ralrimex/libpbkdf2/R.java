package com.ralrimex.libpbkdf2;

public final class R {

    private R()
    {
        super();
    }
}
