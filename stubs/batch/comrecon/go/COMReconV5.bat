#!/bin/sh
# Stand-in for the COMRecon V5 program (V5 to V6 preprocessing, V6 to V5 postprocessing), not the real program.
# Started by the COMRecon converter tasks as: COMReconV5.bat <option file>, in the task's work directory, with
#   XCI_INFILE   the metadata input file        XCI_LOGFILE  the log file to write
#   XCI_CATUPDATENEWFILES        files.new: one "<id>|<file name>" line per V5 file (CATPart, CATProduct,
#                                CATDrawing, cgr, model) found next to the input, id = file name without extension
#   XCI_CATUPDATEELECTYPES, XCI_CATUPDATESIMPLEPRODUCTS   (preprocessing only) written empty
# Exit codes as the program's: 0 ok, 250 option file not found, 1 input not readable (CatUpdateError.txt written).
[ -f "$1" ] || { echo "COMRecon stand-in: option file not found: $1" >&2; exit 250; }
if [ ! -r "$XCI_INFILE" ]; then
	echo "input file not readable: $XCI_INFILE" > CatUpdateError.txt
	exit 1
fi
dir=$(dirname "$XCI_INFILE")
{
	echo "COMRecon stand-in, option file $1"
	echo "input $XCI_INFILE"
} > "$XCI_LOGFILE"
: > "$XCI_CATUPDATENEWFILES"
for f in "$dir"/*; do
	case "$f" in
	*.CATPart|*.CATProduct|*.CATDrawing|*.cgr|*.model)
		name=$(basename "$f")
		echo "${name%.*}|$name" >> "$XCI_CATUPDATENEWFILES"
		echo "updated $name" >> "$XCI_LOGFILE";;
	esac
done
[ -n "$XCI_CATUPDATEELECTYPES" ] && : > "$XCI_CATUPDATEELECTYPES"
[ -n "$XCI_CATUPDATESIMPLEPRODUCTS" ] && : > "$XCI_CATUPDATESIMPLEPRODUCTS"
exit 0
