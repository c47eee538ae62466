/*
 * Empty final holder class; its private constructor prevents creating any instance.
 */
package com.obrobex.tools;

public final class R$animator {
  private R$animator() {}
}
