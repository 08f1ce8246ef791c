#!/bin/sh
# Stand-in for the COMRecon NX program (NX to V6 preprocessing), not the real program.
# Started by the NX preprocessing task as: COMReconNX.bat <option file>, in the task's work directory, with
# XCI_INFILE (the NX input file) and XCI_LOGFILE (the log file to write). It lists the NX part files (*.prt)
# next to the input in the log; the task sends those part files back.
# Exit codes: 0 ok, 250 option file not found, 1 input not readable (CatUpdateError.txt written).
[ -f "$1" ] || { echo "COMRecon NX stand-in: option file not found: $1" >&2; exit 250; }
if [ ! -r "$XCI_INFILE" ]; then
	echo "input file not readable: $XCI_INFILE" > CatUpdateError.txt
	exit 1
fi
{
	echo "COMRecon NX stand-in, option file $1"
	echo "input $XCI_INFILE"
	for f in "$(dirname "$XCI_INFILE")"/*.prt; do [ -f "$f" ] && echo "preprocessed $(basename "$f")"; done
} > "$XCI_LOGFILE"
exit 0
