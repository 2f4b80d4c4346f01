// Small replacement of the Gprinter SDK's ConnMethod, written for this project from the calls its code makes.
package com.gprinter.utils;

/** How a printer is reached. */
public enum ConnMethod {
    BLUETOOTH
}
