package com.sun.sql.util;

/*
 * A temporary buffer kept in pages, which a DRDA reader can read from.
 */

public class UtilPagedTempBuffer {
}
