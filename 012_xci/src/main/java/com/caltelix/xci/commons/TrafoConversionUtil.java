/*
 * Converts transformation data between a 16-value, space-separated 4x4 string and separate 3x3
 * rotation and 3-value translation strings, and builds 16-element arrays back from those two
 * strings in two layouts. The getters split the 4x4 string, pick the fixed token positions, parse
 * them with parseRotation or parseTranslation, and return a space-joined result. Unusable input
 * falls back to the identity rotation or zero translation with a warning, instead of throwing. The
 * rotation getter also runs isRotationPlausible. The class holds no state beyond its constants and
 * logger, so calls may come in any order.
 */
package com.caltelix.xci.commons;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class TrafoConversionUtil {
    private final static Logger logger = LogManager.getLogger(TrafoConversionUtil.class);

    // matrix handling
    private final static Double EPSILON = 0.00001D;

    /**
     * Identity 3x3 in row order, returned whenever the rotation cannot be read or fails the
     * determinant test.
     */
    private final static String DEFAULT_ROTATION_MATRIX = "1.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 1.0";

    private final static String DEFAULT_TRANSLATION_MATRIX = "0.0 0.0 0.0";

    private final static String USING_IDENTITY_MATRIX = " - using identity matrix";

    private final static String USING_ZERO_MATRIX = " - using zero matrix";

    /**
     * Splitting is on single spaces, so doubled spaces create empty tokens; that either changes
     * the count away from 16 or makes parsing throw, and both lead to the identity default.
     */
    public String getRotation3DFromTc4x4String(String tc) {
        String result = DEFAULT_ROTATION_MATRIX;
        try {
            String[] tokens = tc.trim().split(" ");
            if (tokens != null && tokens.length == 16) {
                // Picks the first three values of each of the first three groups of four. For
                // example, "1 0 0 5 0 1 0 6 0 0 1 7 0 0 0 1" gives "1.0 0.0 0.0 0.0 1.0 0.0 0.0
                // 0.0 1.0", and the 5, 6, 7 at positions 3, 7 and 11 are ignored.
                Double[] rotParam = parseRotation(tokens[0], tokens[1], tokens[2], tokens[4], tokens[5], tokens[6],
                        tokens[8], tokens[9], tokens[10]);

                if (isRotationPlausible(rotParam)) {
                    // String concatenation formats each Double in Java's standard way, so an input
                    // of "1" comes back as "1.0".
                    result = "" + rotParam[0];
                    for (int i = 1; i < rotParam.length; i++) {
                        result += " " + rotParam[i];
                    }
                } else {
                    logger.warn("rotation matrix not plausible " + Arrays.asList(rotParam) + USING_IDENTITY_MATRIX);
                }
            } else {
                logger.warn("no rotation matrix" + USING_IDENTITY_MATRIX);
            }
        } catch (NumberFormatException e) {
            // The result is only assigned after every value has parsed, so any parse failure still
            // returns the full identity string.
            logger.warn("failed to convert rotation matrix" + USING_IDENTITY_MATRIX, e);
            result = DEFAULT_ROTATION_MATRIX;
        }
        return result;
    }

    public String getTranslation3DFromTc4x4String(String tc) {
        String result = DEFAULT_TRANSLATION_MATRIX;
        try {
            String[] tokens = tc.trim().split(" ");
            if (tokens != null && tokens.length == 16) {
                // Translation comes from the last group of four, positions 12 to 14. For the
                // example above this is "0.0 0.0 0.0", not 5, 6, 7. Unlike rotation, no
                // plausibility check is made.
                Double[] trParam = parseTranslation(tokens[12], tokens[13], tokens[14]);
                result = "" + trParam[0];
                for (int i = 1; i < trParam.length; i++) {
                    result += " " + trParam[i];
                }
            } else {
                logger.warn("no translation matrix" + USING_ZERO_MATRIX);
            }

        } catch (NumberFormatException e) {
            logger.warn("failed to convert translation matrix" + USING_ZERO_MATRIX, e);
            result = DEFAULT_TRANSLATION_MATRIX;
        }
        return result;
    }

    /**
     *
     * @param rotation
     *            rotation matrix (double space separated values)
     * @param translation
     *            translation matrix (double space separated values)
     * @return Tc transformation data based on given rotation and translation
     */
    public double[] convertToTc(String rotation, String translation) {

        // trafo matrix
        double[] dbTrafo = { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
        String[] tokens_rot = rotation.split(" ");
        String[] tokens_trans = translation.split(" ");

        // A wrong token count returns the identity 4x4 without logging. A token that does not
        // parse is not caught here, so NumberFormatException reaches the caller.
        if (tokens_rot == null || tokens_rot.length != 9 || tokens_trans == null || tokens_trans.length != 3) {
            return dbTrafo;
        }

        int i = 0;

        // Each rotation row is followed by 0.0, and the translation fills the last row with 1.0 at
        // the end. This gives a row-vector layout: r0 r1 r2 0 | r3 r4 r5 0 | r6 r7 r8 0 | tx ty tz
        // 1.
        dbTrafo[i++] = Double.parseDouble(tokens_rot[0]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[1]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[2]);
        dbTrafo[i++] = Double.parseDouble("0.0");

        dbTrafo[i++] = Double.parseDouble(tokens_rot[3]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[4]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[5]);
        dbTrafo[i++] = Double.parseDouble("0.0");

        dbTrafo[i++] = Double.parseDouble(tokens_rot[6]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[7]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[8]);
        dbTrafo[i++] = Double.parseDouble("0.0");

        dbTrafo[i++] = Double.parseDouble(tokens_trans[0]);
        dbTrafo[i++] = Double.parseDouble(tokens_trans[1]);
        dbTrafo[i++] = Double.parseDouble(tokens_trans[2]);
        dbTrafo[i++] = Double.parseDouble("1.0");

        return dbTrafo;
    }

    /**
     * Convert given rotation and translation to CaxDB matrix. The rotation is
     * transposed and the translation is multiplied by 1000.
     *
     * @param rotation
     *            rotation matrix (double space separated values)
     * @param translation
     *            translation matrix (double space separated values)
     * @return CaxDB transformation data based on given rotation and translation
     */
    public double[] convertToCimDB(String rotation, String translation) {

        // trafo matrix
        double[] dbTrafo = { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
        String[] tokens_rot = rotation.split(" ");
        String[] tokens_trans = translation.split(" ");

        // Same length guard as convertToTc: the identity comes back silently, and parse errors
        // propagate.
        if (tokens_rot == null || tokens_rot.length != 9 || tokens_trans == null || tokens_trans.length != 3) {
            return dbTrafo;
        }

        int i = 0;

        // Reading tokens 0, 3, 6 as the first row transposes the rotation. Input "a b c d e f g h
        // i" becomes rows a d g, b e h, c f i.
        dbTrafo[i++] = Double.parseDouble(tokens_rot[0]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[3]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[6]);
        // The translation becomes the fourth column and is scaled by 1000, so 0.25 is stored as
        // 250.0. The last row is fixed at 0 0 0 1.
        dbTrafo[i++] = 1000 * Double.parseDouble(tokens_trans[0]);

        dbTrafo[i++] = Double.parseDouble(tokens_rot[1]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[4]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[7]);
        dbTrafo[i++] = 1000 * Double.parseDouble(tokens_trans[1]);

        dbTrafo[i++] = Double.parseDouble(tokens_rot[2]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[5]);
        dbTrafo[i++] = Double.parseDouble(tokens_rot[8]);
        dbTrafo[i++] = 1000 * Double.parseDouble(tokens_trans[2]);

        dbTrafo[i++] = Double.parseDouble("0.0");
        dbTrafo[i++] = Double.parseDouble("0.0");
        dbTrafo[i++] = Double.parseDouble("0.0");
        dbTrafo[i++] = Double.parseDouble("1.0");

        return dbTrafo;
    }

    /**
     * parse translation values
     *
     * @param translation1
     *            first of 3 translations
     * @param translation2
     *            second of 3 translations
     * @param translation3
     *            third of 3 translations
     * @return Double value of passed translations
     * @throws NumberFormatException
     *             if string not parseable
     */
    public Double[] parseTranslation(String translation1, String translation2, String translation3)
            throws NumberFormatException {

        // Parsing stops at the first value that fails and throws NumberFormatException, which the
        // getters catch.
        Double[] trans = new Double[] { Double.parseDouble(translation1), Double.parseDouble(translation2),
                Double.parseDouble(translation3) };

        return trans;
    }

    /**
     * parse rotation values (9 rotations)
     *
     * @return Double value of passed rotations
     * @throws NumberFormatException
     *             if string not parseable
     */
    public Double[] parseRotation(String rotation1, String rotation2, String rotation3, String rotation4, String rotation5,
            String rotation6, String rotation7, String rotation8, String rotation9) throws NumberFormatException {

        Double[] rot = new Double[] { Double.parseDouble(rotation1), Double.parseDouble(rotation2),
                Double.parseDouble(rotation3), Double.parseDouble(rotation4), Double.parseDouble(rotation5),
                Double.parseDouble(rotation6), Double.parseDouble(rotation7), Double.parseDouble(rotation8),
                Double.parseDouble(rotation9) };

        return rot;
    }

    /**
     * checks if a rotation matrix converted to plain array rotValues is
     * plausible
     *
     * @param rotValues,
     *            9 rotation values
     * @return true if rotation matrix is plausible
     */
    public boolean isRotationPlausible(Double[] rotValues) {
        // Null or a length other than 9 returns false without logging.
        boolean result = false;
        if (rotValues != null && rotValues.length == 9) {
            double determinant = 0.0;

            // The six terms are the rule-of-Sarrus expansion of the row-major determinant.
            // Transposing leaves the determinant unchanged, so row or column order gives the same
            // result.
            determinant += rotValues[0] * rotValues[4] * rotValues[8];
            determinant += rotValues[3] * rotValues[7] * rotValues[2];
            determinant += rotValues[6] * rotValues[1] * rotValues[5];
            determinant -= rotValues[6] * rotValues[4] * rotValues[2];
            determinant -= rotValues[7] * rotValues[5] * rotValues[0];
            determinant -= rotValues[8] * rotValues[3] * rotValues[1];
            // Both +1 and -1 pass, so a reflection such as diag(-1, 1, 1) is accepted. A scaled
            // matrix such as diag(2, 1, 1), with determinant 2, is rejected.
            if (equals(determinant, -1, EPSILON) || equals(determinant, 1, EPSILON)) {
                result = true;
                if (logger.isTraceEnabled()) {
                    logger.trace("calc determinant on matrix det " + Arrays.asList(rotValues) + " = " + determinant);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("calc determinant on matrix |det " + Arrays.asList(rotValues) + "| = |" + determinant + "| != 1.0");
                }
            }
        }
        return result;
    }

    /**
     * The comparison is strict, so a difference of exactly epsilon counts as not equal.
     */
    private boolean equals(double a, double b, double epsilon) {
        return Math.abs(a - b) < epsilon;
    }
}
