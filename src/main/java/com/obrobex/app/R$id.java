/*
 * Declares no fields; its only constructor is private, which blocks instantiation.
 */
package com.obrobex.app;

/**
 * 标识资源
 */

public final class R$id {
    private R$id() {
    }
}
