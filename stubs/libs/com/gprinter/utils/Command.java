// Small replacement of the Gprinter SDK's Command, written for this project from the calls its code makes.
package com.gprinter.utils;

/** The command language a printer speaks: TSC for labels, ESC/POS for receipts. */
public enum Command {
    TSC,
    ESC
}
