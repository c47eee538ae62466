/*
 * Contains nothing but a private constructor, so it cannot be instantiated.
 */
package com.obrobex.app;

/**
 * mipmap资源
 */
public final class R$mipmap {
    private R$mipmap() {
    }
}
