/*
 * Groups four strings, the input and output filenames and types, into one immutable
 * package-private record.
 */
package com.caltelix.xci.service;

record ConversionTaskInput(String inputFilename, String outputFilename, String inputType, String outputType)
{

}
