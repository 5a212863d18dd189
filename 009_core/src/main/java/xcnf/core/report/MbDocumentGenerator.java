/*
 * Builds a PDF report with iText. Callers set headers, footers, margins and a content header, then
 * add separators, headlines, images, page breaks and tables, and finally call end(). The document
 * opens lazily on the first added element, which fires the page listener's onOpenDocument; end()
 * closes it, which fires onCloseDocument. Tables come from an export format read for a view: a
 * column layout of "name index width" groups is expanded for virtual columns, filtered to the
 * requested columns and turned into a ModelReportTable with widths, labels, value defaults and
 * alignments. On every page the inner listener draws headers and footers, putting in the page
 * number directly and a template for the total page count that is filled only at close.
 */
package xcnf.core.report;

import com.google.common.base.Strings;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.report.element.AbstractReportTable;
import xcnf.core.report.element.PageBreak;
import xcnf.core.report.element.ReportElement;
import xcnf.core.report.element.ReportParagraph;
import xcnf.core.report.element.ReportScreenshot;
import xcnf.core.report.element.ReportSeparator;
import xcnf.core.report.helper.SimpleViewTableModel;
import xcnf.core.report.helper.ViewRowModel;
import xcnf.core.report.helper.ViewTableModel;
import xcnf.core.report.pdf.ExtendedPdfPTable;
import xcnf.core.report.pdf.FontFactory;
import xcnf.core.report.pdf.ModelReportTable;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.export.ExportFormatReader;
import xcnf.core.view.model.ViewModel;

/**
 * Subclasses only choose the output stream and page size; each generator owns one Document and
 * writer, and all content goes through the final methods below.
 */
public abstract class MbDocumentGenerator
implements MbDocument {
    private static final Logger logger = LoggerFactory.getLogger(MbDocumentGenerator.class);
    
    // splits the layout before each "name index width" group
	private static final Pattern COLUMN_LAYOUT_SPLIT_PATTERN =
			Pattern.compile("\\s(?=\\w+\\s\\d+\\s\\d+)", Pattern.UNICODE_CHARACTER_CLASS);
	// finds the name of a column in a "name index width" group
	private static final Pattern COLUMN_NAME_FROM_LAYOUT_PATTERN =
			Pattern.compile("(\\w*).*", Pattern.UNICODE_CHARACTER_CLASS | Pattern.DOTALL);
	// finds the width of a column in a "name index width" group
	private static final Pattern COLUMN_WIDTH_FROM_LAYOUT_PATTERN =
			Pattern.compile("\\w*\\s\\d+\\s(\\d)", Pattern.UNICODE_CHARACTER_CLASS);
	// finds name, header alignment and value alignment in the xml
	private static final Pattern PROPERTIES_PARSE_PATTERN =
			Pattern.compile(".*?<n>(\\w+)</n>.*?(?:<h>(\\d+)</h>)?.*?(?:<v>(\\d+)</v>)?[^>]*+>",
					Pattern.UNICODE_CHARACTER_CLASS);
    
    /**
     * Bound to the writer in the constructor and kept closed until add() first opens it, so
     * header, footer and margin settings made before the first element are in place when
     * onOpenDocument runs.
     */
    private final Document mDocument;
    /**
     * Registered as the writer's page event; setHeader, setFooter and addContentHeader only record
     * state here, which takes effect at a page end.
     */
    private final MbDocumentPageEvent mPageListener = new MbDocumentPageEvent();
    /**
     * Copied into each MbDocumentHeader when it is built, so a change affects only headers and
     * footers set afterwards.
     */
    private int mTotalPageDigits = 3;

    protected MbDocumentGenerator(OutputStream out, Rectangle pageSize) {
        mDocument = new Document(pageSize);
        // The writer is not kept in a field; later work reaches it only through the page event
        // callbacks.
        PdfWriter.getInstance(mDocument, out).setPageEvent(this.mPageListener);
    }

    /**
     * There is one header slot per alignment. Setting a slot again replaces it and marks it
     * changed, so the listener creates a fresh total-pages template at the next page end.
     */
    @Override
	public final void setHeader(String text, char wildCardChar, MbDocument.Font font, MbDocument.Alignment pos, int distance) throws IOException {
        mPageListener.setHeader(new MbDocumentHeader(wildCardChar, text, FontFactory.convertFont(font), pos, distance, mTotalPageDigits), pos);
    }

    /**
     * Works like setHeader, but the slot is drawn distance points below the content area.
     */
    @Override
	public final void setFooter(String text, char wildCardChar, MbDocument.Font font, MbDocument.Alignment pos, int distance) throws IOException {
        mPageListener.setFooter(new MbDocumentHeader(wildCardChar, text, FontFactory.convertFont(font), pos, distance, mTotalPageDigits), pos);
    }

    /**
     * Arguments arrive as top, left, bottom, right and are reordered into iText's left, right,
     * top, bottom order.
     */
    @Override
	public final void setMargins(int top, int left, int bottom, int right) {
        mDocument.setMargins(left, right, top, bottom);
    }

    @Override
	public final void addSeparator(int points, Color color) {
        add(new ReportSeparator(points, color), null);
    }

    @Override
	public final void addHeadline(String text, MbDocument.Alignment align, MbDocument.Font font, Color background) throws IOException {
        add(new ReportParagraph(text, background, FontFactory.convertFont(font), align.getITextAlignment()), null);
    }

    @Override
	public final void addImage(Image img) {
        add(new ReportScreenshot(img), null);
    }

    /**
     * Inserts the same PageBreak element as addPageBreak.
     */
    @Override
	public final void newLine() {
        addPageBreak();
    }

    /**
     * Single entry point for every element. Null is ignored, and the document is opened only once,
     * when the first real element arrives. Elements are written at once with no row context.
     */
    private final void add(ReportElement reportElement, ViewRowModel row) {
        if (reportElement != null) {
            if (!mDocument.isOpen()) {
                startWritingToDocument();
            }
            reportElement.addToDocument(mDocument, row);
        }
    }
    
    /**
     * Builds a table from the export parameter and mapping models and adds it. Example: layout
     * "NAME 1 70 CITY 2 40" with cols null gives the columns NAME (width 70) and CITY (width 40).
     * Their labels and value defaults come from the export mapping where it has them. If the
     * parameters carry no layout, nothing is added.
     */
    private final void addTable(ViewModel expParameter,
            ViewModel exportMap, String xml, MbDocument.Font headerFont,
            MbDocument.Font valueFont, ViewModel model, int[] rows, int[] cols) throws IOException {
        ViewTableModel exportParameter = new SimpleViewTableModel(expParameter);
        int colNameDefault = 2;
        int valueDefault = 2;
        String colLayout = "";

        // Only the last parameter row's values survive. With no rows, the defaults 2, 2 and an
        // empty layout remain, and the method returns below.
        for (ViewRowModel row : exportParameter) {
            colNameDefault = Integer.parseInt(row.getValueAt("CSV_COL_DEF").toString());
            valueDefault = Integer.parseInt(row.getValueAt("CSV_VAL_DEF").toString());
            colLayout = Objects.toString(row.getValueAt("COLUMN_LAYOUT"), "");
        }
        if (StringUtils.isBlank(colLayout)) {
            return;
        }
        colLayout = modifyLayout(colLayout, model);
        // modifyLayout output starts with a space; without trimming, the split below would yield
        // an empty first group.
        colLayout = colLayout.trim();
        // Example: "A 1 70 B 2 50" splits only at the space before "B", because the lookahead
        // needs a word followed by two numbers. This gives "A 1 70" and "B 2 50".
        String[] columnLayouts = COLUMN_LAYOUT_SPLIT_PATTERN.split(colLayout);
        int colLength = cols == null ? columnLayouts.length : cols.length;
        int[] myColumns = null;
        // The sorted copy allows binarySearch without reordering the caller's array.
        if (cols != null) {
            myColumns = cols.clone();
            Arrays.sort(myColumns);
        }
        ViewTableModel exportMapping = new SimpleViewTableModel(exportMap);
        ViewTableModel dataModel = new SimpleViewTableModel(model, rows);
        int[] colIndices = new int[colLength];
        float[] colWidths = new float[colLength];
        Map<Integer, Integer> valueDefaults = new HashMap<>(colLength);
        Map<Integer, String> columnNames = new HashMap<>(colLength);
        int i = 0;
        for (String columnLayout : columnLayouts) {
            // The whole group is replaced by its leading word, e.g. "NAME 1 70" becomes "NAME".
            String columnName = COLUMN_NAME_FROM_LAYOUT_PATTERN.matcher(columnLayout).replaceAll("$1");
            int colIndex = dataModel.getColumnIndex(columnName);
            // When cols is given, a layout column is kept only if its model index is listed. Table
            // order follows the layout, not cols.
            if (myColumns == null || Arrays.binarySearch(myColumns, colIndex) >= 0) {
                colIndices[i] = colIndex;
                try {
                    // The pattern consumes the group up to the first width digit and writes that
                    // digit back, so the later digits follow it: "NAME 1 70" matches "NAME 1 7"
                    // and becomes "70". A group that does not match stays whole, fails to parse
                    // and falls back to 70 points.
                    colWidths[i] = Float.parseFloat(COLUMN_WIDTH_FROM_LAYOUT_PATTERN.matcher(columnLayout).replaceAll("$1"));
                } catch (NumberFormatException exc) {
                    logger.debug("", exc);
                    colWidths[i] = 70.0f;
                }
                // Value default and display name come from the mapping row whose COLUMN_NAME
                // equals the layout name. Missing values fall back to the parameter defaults, and
                // the name falls back to getColName.
                int row = exportMapping.getRowIndex(columnName, "COLUMN_NAME");
                Object valDef = exportMapping.getValueAt(row, "VAL_DEF");
                valueDefaults.put(colIndex, valDef != null ? Integer.valueOf(valDef.toString()) : Integer.valueOf(valueDefault));
                Object colDef = exportMapping.getValueAt(row, "EXPORT_NAME");
                columnNames.put(colIndex, colDef != null ? colDef.toString() : MbDocumentGenerator.getColName(colNameDefault, dataModel, colIndex));
                ++i;
            }
        }
        // Each element holding <n>, an optional <h> and an optional <v> becomes two property
        // lines. For example, <n>CITY</n><h>1</h><v>2</v> gives CITY.header=1 and CITY.value=2; a
        // missing part leaves an empty value. Null xml counts as empty.
        String alignProperties = PROPERTIES_PARSE_PATTERN.matcher(Strings.nullToEmpty(xml)).replaceAll("$1.header=$2\n$1.value=$3\n");
        Properties props = new Properties();
        try (Reader reader = new StringReader(alignProperties);){
            props.load(reader);
        }
        // Drops the tail slots left unused when layout columns were filtered out.
        colIndices = Arrays.copyOf(colIndices, i);
        colWidths = Arrays.copyOf(colWidths, i);
        ModelReportTable table = new ModelReportTable(AbstractReportTable.Type.HORIZONTAL, dataModel, true, colIndices);
        table.setHeaderFont(FontFactory.convertFont(headerFont));
        table.setValueFont(FontFactory.convertFont(valueFont));
        table.setWidths(colWidths);
        table.setValueDefs(valueDefaults);
        table.setColumnNames(columnNames);
        table.setAlignments(props);
        this.add(table, null);
    }

    /**
     * Rebuilds the layout group by group. Ordinary known columns are copied, virtual columns are
     * replaced by their dependent columns and unknown names are dropped. The layout must hold
     * complete triples: each call consumes three tokens, and nextToken throws
     * NoSuchElementException past the end.
     */
    private static String modifyLayout(String layout, ViewModel model) {
        StringBuilder res = new StringBuilder();
        StringTokenizer tokenizer = new StringTokenizer(layout);
        while (tokenizer.hasMoreTokens()) {
            MbDocumentGenerator.handleTokens(tokenizer, model, res);
        }
        return res.toString();
    }

    private static void handleTokens(StringTokenizer tokenizer, ViewModel model, StringBuilder res) {
        String token = tokenizer.nextToken();
        int cdIndex = model.findColumn(token);
        if (cdIndex != -1) {
            AbstractColumnDesc columnDesc = model.getColumnDesc(cdIndex);
            if (columnDesc instanceof ColumnDescVirtual) {
                // a virtual column is replaced by its dependent columns, all with the virtual column's width
                tokenizer.nextToken();
                // The virtual column's index is skipped and its width is reused for every
                // dependent column. Example: virtual V followed by dependents D1 and D2 with
                // column indices 4 and 5 turns "V 3 40" into " D1 4 40 D2 5 40".
                String columnWidth = tokenizer.nextToken();
                boolean dependent = false;
                // Dependents are the columns directly after the virtual one whose dependent flag
                // is set. The scan stops at the first column without the flag or at the model's
                // end.
                if (++cdIndex < model.getColumnCount()) {
                    columnDesc = model.getColumnDesc(cdIndex);
                    dependent = columnDesc.dependent;
                }
                while (cdIndex < model.getColumnCount() && dependent) {
                    res.append(' ').append(columnDesc.columnName).append(' ').append(columnDesc.columnIndex).append(' ').append(columnWidth);
                    if (++cdIndex < model.getColumnCount()) {
                        columnDesc = model.getColumnDesc(cdIndex);
                        dependent = columnDesc.dependent;
                    }
                }
            } else {
                res.append(' ').append(token);
                token = tokenizer.nextToken();
                res.append(' ').append(token);
                token = tokenizer.nextToken();
                res.append(' ').append(token);
            }
        } else {
            // For a name the model does not know, its index and width are consumed too, so the
            // column never reaches the table.
            tokenizer.nextToken();
            tokenizer.nextToken();
        }
    }

    /**
     * Picks the header label when the mapping has no EXPORT_NAME: codes 1 and 2 give the column
     * label, 3 gives the mask label and any other code gives an empty label.
     */
    private static final String getColName(int nameDef, ViewTableModel model, int colIndex) {
        String columnLabel;
        switch (nameDef) {
            case 1: 
            case 2: {
                columnLabel = model.getColumnLabel(colIndex);
                break;
            }
            case 3: {
                columnLabel = model.getColumnMaskLabel(colIndex);
                break;
            }
            default: {
                columnLabel = "";
            }
        }
        return columnLabel;
    }

    /**
     * Reads the export format stored for the view, layout profile and profile name, then builds
     * the table from its parameter and mapping models.
     */
    @Override
	public final void addTable(ViewContext context,
            String viewName, int layoutProfileNr, String profileName, String xml,
            MbDocument.Font headerFont, MbDocument.Font valueFont, ViewModel model, int[] rows, int[] cols) throws IOException, UserErrorException {
        ExportFormatReader reader = new ExportFormatReader();
        reader.readXmlFormat(viewName, layoutProfileNr, profileName, context);
        ViewModel expParameter = reader.getExpParameter();
        ViewModel exportMap = reader.getExportMap();

        this.addTable(expParameter, exportMap, xml, headerFont, valueFont, model, rows, cols);
    }

    private final void addPageBreak() {
        add(new PageBreak(), null);
    }

    /**
     * The cell becomes the running content header at the next page end, but the top margin grows
     * by its height right away.
     */
    @Override
	public final void addContentHeader(PdfPCell cell) {
        mPageListener.setContentHeader(cell);
    }

    /**
     * Must be called before setHeader or setFooter to affect them, since the count is copied into
     * each header when it is built.
     */
    @Override
	public final void setNumberOfDigitsOfTotalPages(int numberOfDigits) {
        mTotalPageDigits = numberOfDigits;
    }

    private final void startWritingToDocument() {
        mDocument.open();
    }

    /**
     * Closing fires onCloseDocument, which writes the total page count into every placed template.
     */
    public final void end() {
        mDocument.close();
    }

    /**
     * Page listener holding header and footer slots per alignment plus a running content header.
     * Changes made through its setters are applied at page end. The total-page templates it places
     * are collected and filled in onCloseDocument.
     */
    private final class MbDocumentPageEvent extends PdfPageEventHelper {
        /**
         * Template placed for the wildcard-n total by every header alignment; all header slots
         * share it.
         */
        private PdfTemplate mTotalHeader;
        private PdfTemplate mTotalFooter;
        /**
         * Templates retired by header or footer changes, kept so that their earlier placements
         * still receive the total at close.
         */
        private final List<PdfTemplate> mTemplates = new ArrayList<>();
        private final Map<MbDocument.Alignment, DocumentHeader> mHeaderMap = new EnumMap<>(MbDocument.Alignment.class);
        private final Map<MbDocument.Alignment, DocumentHeader> mFooterMap = new EnumMap<>(MbDocument.Alignment.class);
        private final Map<MbDocument.Alignment, Boolean> mHeaderChangedMap = new EnumMap<>(MbDocument.Alignment.class);
        private final Map<MbDocument.Alignment, Boolean> mFooterChangedMap = new EnumMap<>(MbDocument.Alignment.class);
        /**
         * Set by setContentHeader and cleared by updateContentHeader. While it is set,
         * mNewContentHeader and its height wait to replace the current ones.
         */
        private boolean mContentHeaderChanged;
        private ExtendedPdfPTable mContentHeader;
        private ExtendedPdfPTable mNewContentHeader;
        /**
         * Height of the band reserved above the content; it is already included in the top margin.
         */
        private float mContentHeaderHeight;
        private float mNewContentHeaderHeight;

        MbDocumentPageEvent() {
        }

        public void onEndPage(PdfWriter writer, Document document) {
            // A changed slot retires the current template into mTemplates and creates a new one
            // from that slot's header. setHeader before opening also sets the flag, so the
            // template made in onOpenDocument is replaced at the first page end but still filled
            // at close.
            for (Map.Entry<MbDocument.Alignment, Boolean> entry : this.mHeaderChangedMap.entrySet()) {
                if (entry.getValue().booleanValue()) {
                    this.mTemplates.add(this.mTotalHeader);
                    this.mTotalHeader = this.createTemplate(this.mHeaderMap.get(entry.getKey()), writer);
                    entry.setValue(false);
                }
            }
            for (DocumentHeader header : this.mHeaderMap.values()) {
                if (header == null) continue;
                // A negative argument moves top() upward, so each header sits distance points
                // above the content-header band.
                this.addHeader(header, document.top((header.getDistance() + this.mContentHeaderHeight) * -1.0f), writer, document, this.mTotalHeader);
            }
            for (Map.Entry<MbDocument.Alignment, Boolean> entry : this.mFooterChangedMap.entrySet()) {
                if (entry.getValue().booleanValue()) {
                    this.mTemplates.add(this.mTotalFooter);
                    this.mTotalFooter = this.createTemplate(this.mFooterMap.get(entry.getKey()), writer);
                    entry.setValue(false);
                }
            }
            for (DocumentHeader footer : this.mFooterMap.values()) {
                if (footer == null) continue;
                // A negative argument moves bottom() downward, so footers sit distance points
                // below the content area.
                this.addHeader(footer, document.bottom(footer.getDistance() * -1), writer, document, this.mTotalFooter);
            }
            if (this.mContentHeader != null) {
                // Only the first row is written, with its top edge at the top of the band reserved
                // inside the enlarged top margin.
                this.mContentHeader.writeSelectedRows(0, 1, document.left(), document.top(this.mContentHeaderHeight * -1.0f), writer.getDirectContentUnder());
            }
            // The swap comes after drawing, so a content header set during a page appears from the
            // next page on, matching the margin setContentHeader already changed.
            this.updateContentHeader();
        }

        /**
         * Draws one header or footer line at yPos. Example with wildcard '#': on page 3, "Page #p
         * of #n" becomes "Page 3 of #n". That text is drawn, the lone "#" token is skipped and the
         * following "n" places the total template, whose width then advances the position.
         */
        private void addHeader(DocumentHeader header, float yPos, PdfWriter writer, Document document, PdfTemplate total) {
            boolean isWildCard;
            double startX;
            String text = header.getText();
            if (text == null || text.isEmpty()) {
                return;
            }
            text = text.replace(Character.toString(header.getWildcard()) + "p", Integer.toString(document.getPageNumber()));
            PdfContentByte contentByte = writer.getDirectContentUnder();
            contentByte.setFontAndSize(header.getFont().getBaseFont(), header.getFont().getSize());
            // While the wildcard remains in the text, the printed total is unknown until close, so
            // the length prepared in the header is used for positioning. Otherwise the kerned
            // width is measured.
            double textLength = text.contains(String.valueOf(header.getWildcard())) ? header.getTextLength() : (double)header.getFont().getBaseFont().getWidthPointKerned(text, header.getFont().getSize());
            switch (header.getPosition()) {
                case LEFT: {
                    startX = document.left();
                    break;
                }
                case RIGHT: {
                    startX = (double)document.right() - textLength;
                    break;
                }
                case CENTER: {
                    startX = ((double)document.right() + (double)document.left()) / 2.0 - textLength / 2.0;
                    break;
                }
                default: {
                    // Reached only for an alignment other than LEFT, RIGHT and CENTER.
                    throw new IncompatibleClassChangeError();
                }
            }
            double textPos = startX;
            // wildcard followed by 'n' is replaced by the template that later receives the total page count
            String del = Character.toString(header.getWildcard()) + "n";
            // StringTokenizer treats del as a set of single characters, so every wildcard and
            // every 'n' becomes its own token, returned because returnDelims is true.
            StringTokenizer tokenizer = new StringTokenizer(text, del, true);
            boolean wasWildcard = false;
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                isWildCard = token.equalsIgnoreCase(Character.toString(header.getWildcard()));
                if (token.equalsIgnoreCase(Character.toString('n')) && wasWildcard) {
                    contentByte.addTemplate(total, (float)textPos, yPos);
                    total.setFontAndSize(header.getFont().getBaseFont(), header.getFont().getSize());
                    textPos += (double)total.getWidth();
                } else if (!isWildCard) {
                    contentByte.beginText();
                    // A wildcard not followed by 'n' came back as its own token, so it is put back
                    // in front of the next text.
                    if (wasWildcard) {
                        token = Character.toString(header.getWildcard()) + token;
                    }
                    contentByte.setTextMatrix((float)textPos, yPos);
                    contentByte.showText(token);
                    textPos += (double)header.getFont().getBaseFont().getWidthPoint(token, header.getFont().getSize());
                    contentByte.endText();
                }
                wasWildcard = isWildCard;
            }
        }

        /**
         * Creates the first total templates; the last non-null header and footer in the enum maps
         * set their size and font. It also applies a content header set before opening.
         */
        public void onOpenDocument(PdfWriter writer, Document document) {
            for (DocumentHeader footer : this.mFooterMap.values()) {
                if (footer == null) continue;
                this.mTotalFooter = this.createTemplate(footer, writer);
            }
            for (DocumentHeader header : this.mHeaderMap.values()) {
                if (header == null) continue;
                this.mTotalHeader = this.createTemplate(header, writer);
            }
            this.updateContentHeader();
        }

        private PdfTemplate createTemplate(DocumentHeader header, PdfWriter writer) {
            // Width is the header's total-pages length and height is its font size; at close the
            // number is drawn at the template origin.
            PdfTemplate template = writer.getDirectContentUnder().createTemplate((float)header.getTotalPagesLength(), header.getFont().getSize());
            template.setBoundingBox(new Rectangle((float)header.getTotalPagesLength(), header.getFont().getSize()));
            template.setFontAndSize(header.getFont().getBaseFont(), header.getFont().getSize());
            return template;
        }

        public void setHeader(DocumentHeader header, MbDocument.Alignment align) {
            this.mHeaderMap.put(align, header);
            this.mHeaderChangedMap.put(align, true);
        }

        public void setFooter(DocumentHeader footer, MbDocument.Alignment align) {
            this.mFooterMap.put(align, footer);
            this.mFooterChangedMap.put(align, true);
        }

        public void onCloseDocument(PdfWriter writer, Document document) {
            // The current templates join the retired ones so that every template ever placed gets
            // the total. Null entries are slots that were never set.
            this.mTemplates.add(this.mTotalFooter);
            this.mTemplates.add(this.mTotalHeader);
            // At close the writer's page number already points past the last page, so one is
            // subtracted.
            String text = String.valueOf(writer.getPageNumber() - 1);
            for (PdfTemplate template : this.mTemplates) {
                if (template == null) continue;
                this.replaceTemplate(template, text);
            }
        }

        private void replaceTemplate(PdfTemplate template, String text) {
            template.beginText();
            template.setTextMatrix(0.0f, 0.0f);
            template.showText(text);
            template.endText();
        }

        private void updateContentHeader() {
            if (!this.mContentHeaderChanged) {
                return;
            }
            this.mContentHeader = this.mNewContentHeader;
            this.mNewContentHeader = null;
            this.mContentHeaderHeight = this.mNewContentHeaderHeight;
            this.mNewContentHeaderHeight = 0.0f;
            this.mContentHeaderChanged = false;
        }

        /**
         * The top margin shifts by the new band height minus the height in use, so content on
         * later pages starts below the band. A null cell removes the band. The table spans the
         * width between the side margins, and 10 points are added to its height as spacing.
         */
        public void setContentHeader(PdfPCell headerElement) {
            this.mContentHeaderChanged = true;
            float oldHeight = this.mContentHeaderHeight;
            if (headerElement == null) {
                this.mNewContentHeader = null;
                this.mNewContentHeaderHeight = 0.0f;
            } else {
                this.mNewContentHeader = new ExtendedPdfPTable(1, new PdfPCell());
                this.mNewContentHeader.setTotalWidth(mDocument.getPageSize().getWidth() - mDocument.leftMargin() - mDocument.rightMargin());
                this.mNewContentHeader.setLockedWidth(true);
                this.mNewContentHeader.addCell(headerElement);
                this.mNewContentHeaderHeight = this.mNewContentHeader.getTotalHeight() + 10.0f;
            }
            mDocument.setMargins(mDocument.leftMargin(), mDocument.rightMargin(), mDocument.topMargin() + this.mNewContentHeaderHeight - oldHeight, mDocument.bottomMargin());
        }
    }
}
