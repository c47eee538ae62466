/*
 * An empty final class whose only constructor is private, so it cannot be instantiated.
 */
package com.obrobex.app;

/**
 * 是否资源
 */
public final class R$bool {
    private R$bool() {
    }
}
