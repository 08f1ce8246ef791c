/*
 * Query parameters whose fields and values pair up by index.
 */
package com.caltelix.xci.pdm.util;

import java.util.List;

public record PdmQueryParams(String objectType, List<String> fields, List<String> values){}
