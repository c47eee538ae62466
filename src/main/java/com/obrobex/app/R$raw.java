/*
 * Empty final class; the private constructor stops other code from making instances.
 */
package com.obrobex.app;

public final class R$raw {
    private R$raw() {
    }
}
