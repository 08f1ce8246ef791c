/*
 * Loads an XML exclusion list of item revisions (Id, Type, Revision) and items (Id, Type), and
 * answers whether a given name, type and revision is excluded. The constructor reads the file once
 * into two sets of the inner types TNR and TN. Entries whose strings contain '*' or '?' get
 * compiled regex patterns. The lookup methods build a sample with wildcards turned off and scan
 * the set with equals, whose other-side branch lets a pattern entry match the literal sample. A
 * blank path, a directory or an unreadable file gives empty immutable sets.
 */
package com.caltelix.xci.settings;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExclusionListSettings {
    /**
     * Item-revision entries taken from ItemRev elements. The set is empty and immutable when no
     * file was read, and mutable otherwise.
     */
    private final Set<TNR> ntrList;
    private final Set<TN> ntList;
    private static final String XML_ITEM_REV_TAG = "ItemRev";
    private static final String XML_ITEM_TAG = "Item";
    private static final String XML_ID_TAG = "Id";
    private static final String XML_TYPE_TAG = "Type";
    private static final String XML_REVISION_TAG = "Revision";

    /**
     * An Item entry has no revision, so it excludes every revision of its Id and Type. An ItemRev
     * entry excludes only the revisions it matches.
     */
    public boolean isInList(String name, String type, String revision) {
        return isInItemRevList(name, type, revision) || isInItemList(name, type);
    }

    public boolean isInItemRevList(String name, String type, String revision) {
        // The sample is built with acceptsWildcards false, so a '*' or '?' in the caller's strings
        // stays literal and only file entries act as patterns. anyMatch calls
        // sample.equals(entry), which reaches the other-is-wildcard branch for pattern entries.
        TNR sample = new TNR(type, name, revision, false);
        return ntrList.stream().anyMatch(sample::equals);
    }

    public boolean isInItemList(String name, String type) {
        TN sample = new TN(type, name, false);
        return ntList.stream().anyMatch(sample::equals);
    }

    /**
     * True for a blank, directory or unreadable path, and also for a readable file that yields no
     * valid entries.
     */
    public boolean isEmpty() {
        return ntList.isEmpty() && ntrList.isEmpty();
    }

    public ExclusionListSettings(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            ntrList = Collections.emptySet();
            ntList = Collections.emptySet();
            return;
        }
        File file = new File(path);
        // A path that does not exist fails canRead and lands here as well, so construction never
        // fails for a bad path.
        if (file == null || file.isDirectory() || !file.canRead()) {
            ntrList = Collections.emptySet();
            ntList = Collections.emptySet();
            return;
        }
        // The sets are created before parsing, so a failure partway through keeps the entries
        // added up to that point.
        ntrList = new HashSet<>();
        ntList = new HashSet<>();
        try {
            Document xmlDoc = XmlUtil.readXmlDocument(file);

            NodeList list;
            // getElementsByTagName searches the whole document, so ItemRev elements are found at
            // any depth.
            list = xmlDoc.getElementsByTagName(XML_ITEM_REV_TAG);
            for (int i = 0; i < list.getLength(); i++) {
                if (!(list.item(i) instanceof Element))
                    continue;
                Element rn = (Element) list.item(i);
                // Id, Type and Revision are searched among all descendants. An element with none
                // or more than one of a tag, or with empty text, is skipped silently. For example,
                // an ItemRev with two Id children adds nothing.
                NodeList items = rn.getElementsByTagName(XML_ID_TAG);
                if ((null == items) || (items.getLength() != 1))
                    continue;

                String idstr = items.item(0).getTextContent();
                if (StringUtil.isNullOrEmpty(idstr))
                    continue;
                items = rn.getElementsByTagName(XML_TYPE_TAG);
                if ((null == items) || (items.getLength() != 1))
                    continue;
                String tstr = items.item(0).getTextContent();
                if (StringUtil.isNullOrEmpty(tstr))
                    continue;
                items = rn.getElementsByTagName(XML_REVISION_TAG);
                if ((null == items) || (items.getLength() != 1))
                    continue;
                String rstr = items.item(0).getTextContent();
                if (StringUtil.isNullOrEmpty(rstr))
                    continue;
                // The constructor order is type, name, revision, so the Id text becomes the name.
                // Entries from the file may be patterns.
                TNR tnr = new TNR(tstr, idstr, rstr, true);
                if (LOG.isDebugEnabled())
                    LOG.debug("Adding object " + tnr + " to exclusion list");
                ntrList.add(tnr);
            }
            // This is a separate search by tag, so Item elements are read the same way as ItemRev
            // elements but without Revision.
            list = xmlDoc.getElementsByTagName(XML_ITEM_TAG);
            for (int i = 0; i < list.getLength(); i++) {
                if (!(list.item(i) instanceof Element))
                    continue;
                Element rn = (Element) list.item(i);
                NodeList items = rn.getElementsByTagName(XML_ID_TAG);
                if ((null == items) || (items.getLength() != 1))
                    continue;

                String idstr = items.item(0).getTextContent();
                if (StringUtil.isNullOrEmpty(idstr))
                    continue;
                items = rn.getElementsByTagName(XML_TYPE_TAG);
                if ((null == items) || (items.getLength() != 1))
                    continue;
                String tstr = items.item(0).getTextContent();
                if (StringUtil.isNullOrEmpty(tstr))
                    continue;

                TN tn = new TN(tstr, idstr, true);
                if (LOG.isDebugEnabled())
                    LOG.debug("Adding object " + tn + " to exclusion list");
                ntList.add(tn);
            }

        } catch (Exception ex) {
            // The exception is only logged and not rethrown, so the caller gets no error signal
            // beyond the log.
            LOG.error("error while reading  exclusion list from " + file, ex);
        }
    }

    /**
     * Item key of type and name. In wildcard mode its equals compares by a full regex match
     * instead of string equality.
     */
    private class TN {
        private boolean isWildCardSearch = false;
        private Pattern namePattern = null;
        private Pattern typePattern = null;
        private final String type;
        private final String name;

        public TN(final String type, final String name, boolean acceptsWildcards) {
            this.name = name;
            this.type = type;

            // Wildcard mode starts when either the name or the type holds '*' or '?'. Both fields
            // are then compiled, so the type is matched through its pattern too, even if only the
            // name had a wildcard.
            if (acceptsWildcards && (((this.name != null)
                    && ((this.name.indexOf('*') != -1) || (this.name.indexOf('?') != -1))) || ((this.type != null)
                            && ((this.type.indexOf('*') != -1) || (this.type.indexOf('?') != -1)))
            )) {
                this.isWildCardSearch = true;

                this.namePattern = Pattern.compile(StringUtil.wildcardToRegex(this.name));
                this.typePattern = Pattern.compile(StringUtil.wildcardToRegex(this.type));
            }
        }

        /**
         * Mixes in the outer instance's hash. A wildcard entry and a concrete sample almost never
         * share a hash, so the lookups iterate the set and call equals instead of contains.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ExclusionListSettings.this.hashCode();
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof TN)) {
                return false;
            }

            TN other = (TN) obj;

            // matches() requires the whole string to match. Only one side's patterns are used.
            // Lookups pass a sample that is never a wildcard, so the entry's patterns are applied
            // to the sample's plain strings.
            if (this.isWildCardSearch) {
                return this.namePattern.matcher(other.name).matches() && this.typePattern.matcher(other.type).matches();

            } else if (other.isWildCardSearch) {
                return other.namePattern.matcher(this.name).matches() && other.typePattern.matcher(this.type).matches();

            } else {
                // Plain entries compare name and type exactly, including case, and null equals
                // only null.
                return Objects.equals(this.name, other.name) && Objects.equals(this.type, other.type);

            }
        }

        @Override
        public String toString() {
            return "[" + this.type + "][" + this.name + "]";
        }
    }

    /**
     * Item-revision key using the same wildcard scheme as TN, extended with its own pattern for
     * the revision.
     */
    private class TNR {
        private boolean isWildCardSearch = false;
        private Pattern namePattern = null;
        private Pattern typePattern = null;
        private Pattern revisionPattern = null;
        private final String type;
        private final String name;
        private final String revision;

        public TNR(final String type, final String name, final String revision, boolean acceptsWildcards) {
            this.name = name;
            this.type = type;
            this.revision = revision;
            // A '*' or '?' in any one of the three fields switches on pattern matching for all
            // three. For example, revision 'A*' with a plain Id and Type makes the Id and Type
            // match through their patterns too.
            if (acceptsWildcards && (((this.name != null)
                    && ((this.name.indexOf('*') != -1) || (this.name.indexOf('?') != -1))) || ((this.type != null)
                            && ((this.type.indexOf('*') != -1) || (this.type.indexOf('?') != -1))) || ((this.revision != null)
                                    && ((this.revision.indexOf('*') != -1) || (this.revision.indexOf('?') != -1)))
            )) {
                this.isWildCardSearch = true;

                this.namePattern = Pattern.compile(StringUtil.wildcardToRegex(this.name));
                this.typePattern = Pattern.compile(StringUtil.wildcardToRegex(this.type));
                this.revisionPattern = Pattern.compile(StringUtil.wildcardToRegex(this.revision));
            }
        }

        /**
         * The hash depends on exact strings, so, as in TN, the lookups iterate the set and call
         * equals instead of contains.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ExclusionListSettings.this.hashCode();
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            result = prime * result + ((this.revision == null) ? 0 : this.revision.hashCode());
            result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof TNR)) {
                return false;
            }

            TNR other = (TNR) obj;

            // With wildcards all three patterns must match the other side in full. Otherwise all
            // three strings must be equal.
            if (this.isWildCardSearch) {
                return this.namePattern.matcher(other.name).matches() && this.typePattern.matcher(other.type).matches()
                        && this.revisionPattern.matcher(other.revision).matches();

            } else if (other.isWildCardSearch) {
                return other.namePattern.matcher(this.name).matches() && other.typePattern.matcher(this.type).matches()
                        && other.revisionPattern.matcher(this.revision).matches();

            } else {
                return Objects.equals(this.name, other.name) && Objects.equals(this.type, other.type) && Objects.equals(this.revision, other.revision);
            }
        }

        @Override
        public String toString() {
            return "[" + this.type + "][" + this.name + "][" + this.revision + "]";
        }
    }

    public static final Logger LOG = LogManager.getLogger(ExclusionListSettings.class);
}
