/*
 * Collects the display settings of one chart and turns them into axis objects for the charting
 * library. Settings are read from row 0 of a table model, which is either passed in directly or
 * built from a generated view model that the first constructor creates lazily, at most once. For
 * most fields, init keeps the current value when a column is empty or holds another class, so
 * setBeschreibungsModel can later lay a new model over earlier settings. The enum fields,
 * mMultible and mLegendVertical are the exception and reset to fixed values. createTimeAxis and
 * createNumberAxis read the fields through the getters and apply only the values that are set.
 */
package xcnf.core.diagramm;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.ui.TextAnchor;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.diagramm.jfreechart.GemaDateAxis;
import xcnf.core.view.column.editor.ColorEditor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ExtendedTableModel;
import xcnf.core.view.table.TableModels;

/**
 *         Bündelung der Beschreibungsparameter für ein Diagramm.
 */
public final class DiagrammBeschreibung {

	/**
	 * Id passed to the enum lookups when their column has no usable value. Because these fields
	 * are reassigned on every init, a missing column replaces any earlier value with the lookup
	 * result for this id instead of keeping it.
	 */
	private final static int DEFAULT_ENUM= -1;

	/**
	 * Kept when X_GROESSE or Y_GROESSE is missing. Each side falls back separately, so a row
	 * holding only X_GROESSE 800 gives 800 x 600.
	 */
	private Dimension mSize= new Dimension( 600, 600 );

	private String mTitleText= "";
	private String mSubTitleText= "";
	private String mDateFormat;	// not initialized for DATE_FORMAT
	private String mAxisDescription= "";

	private Color mTitleColor= Color.BLACK;
	private Color mSubTitleColor= Color.BLACK;
	private Color mPlotBackground= Color.WHITE;
	private Color mBackgroundColor= Color.WHITE;

	// not initialized for AXIS_COLOR, GRID_COLOR
	private Color mAxisColor;
	private Color mGridlineColor;

	private Date mStartDate;	// not initialized for START__DATE
	private Date mEndDate;	// not initialized for END__DATE

	private Integer mAxisDescriptionRotation;	// not initialized for AXIS_DESCRIPTION_ROTATION
	private Integer mTickLabelRotation;	// not initialized for AXIS_LABEL_ROTATION
	private Integer mGridlineWidth;	// not initialized for GRID_WIDTH
	private Integer mMaxGridlines;	// not initialized for MAX_GRIDLINES

	// initial font sizes
	private float mLegendFontSize= 12f;

	private float mTitleFontSize= 14f;
	private float mSubTitleFontSize= 12f;

	// No initialization for TICK_FONT_SIZE, LABEL_FONT_SIZE
	private Float mTickLabelFontSize;
	private Float mLabelFontSize;

	private boolean mShowLegend= true;
	private boolean mLegendVertical;

	// No initialization for GRID_VISIBLE
	private boolean mIsGridlineVisible;

	// No initialization for LEGEND_POSITION
	private LegendPosition mLegendPosition;

	// No initialization for AXIS_POSITION
	private LegendPosition mAxisPosition;

	// No initialization for GRID_STYLE
	private LineStyle mGridlineStyle;

	// default value for single or multiple records
	private Multiple mMultible;
	private DiagramType mDiagramType;

	private String mBdoName;

	/**
	 * Reads the settings from an anonymous configuration model built from the given view context
	 * and property map.
	 */
	public DiagrammBeschreibung( ViewContext viewContext, final Map<Integer, Object> prop ) {
		this.init( new DiagramConfigurationsModel( viewContext, prop ) {
			// Memoized, so the XD_DIAGRAMM_KONFIGURATION view model is generated on the first
			// getViewModel call and the same instance is returned on every later call.
			private final Supplier<ViewModel> xdDiagrammKonfigurationSupplier=
				Suppliers.memoize( () -> ViewModelGenerators
					.generateViewModel( viewContext, "XD_DIAGRAMM_KONFIGURATION", true ) );

			@Override
			protected ViewModel getViewModel() {
				return this.xdDiagrammKonfigurationSupplier.get();
			}
		} );
	}

	/** Erzeugung der DiagrammBeschreibung anhand der nicht leeren übergebenen Spalten 
	 	{@link ExtendedTableModel#getValueAt(int, int)}.
	 	@param model table model
	 */
	public DiagrammBeschreibung( ExtendedTableModel model ) {
		// A null model makes getInitValue return empty for every column. Each field then keeps its
		// declared default, or, for the enum fields, takes the lookup result for DEFAULT_ENUM.
		this.init( model );
	}

	/**
	 * Überführung der Spaltenwerte in Attribute.
	 * Wenn kein Ergebnis für die entsprechende Spalte vorhanden
	 * 	oder das Ergebnis die gewünschte Klasse nicht leifert 
	 * 	so wird <code>this</code>- Attribut nicht initialisiert, bzw. 
	 *  beibehalten.
	 * 
	 * @param model table model
	 */
	private final void init( ExtendedTableModel model ) {
		// Each assignment falls back to the field's current value, so a repeated init overwrites
		// only the columns that are filled.
		this.mSize= new Dimension(
			getInitValue( model, "X_GROESSE", Integer.class ).orElse( this.mSize.width ),
			getInitValue( model, "Y_GROESSE", Integer.class ).orElse( this.mSize.height )
		);
		this.mTitleText= getInitValue( model, "HEADER1_TEXT", String.class )
			.orElse( this.mTitleText );
		this.mSubTitleText= getInitValue( model, "HEADER2_TEXT", String.class )
			.orElse( this.mSubTitleText );
		// A colour string that ColorEditor.decodeColor turns into null is filtered out, so an
		// undecodable value keeps the current colour just as a missing one does.
		this.mTitleColor= getInitValue( model, "RGB_HEADER1", String.class ).stream()
			.map( ColorEditor::decodeColor ).filter( Objects::nonNull ).findFirst().orElse( this.mTitleColor );
		this.mSubTitleColor= getInitValue( model, "RGB_HEADER2", String.class ).stream()
			.map( ColorEditor::decodeColor ).filter( Objects::nonNull ).findFirst().orElse( this.mSubTitleColor );
		// The model holds font sizes as integers; they are widened to float, e.g. 16 becomes 16f.
		this.mLegendFontSize= getInitValue( model, "LEGENDE_SCHRIFTGROESSE", Integer.class )
			.stream().map( Integer::floatValue ).findFirst().orElse( this.mLegendFontSize );
		this.mTitleFontSize= getInitValue( model, "HEADER1_SCHRIFTGROESSE", Integer.class )
			.stream().map( Integer::floatValue ).findFirst().orElse( this.mTitleFontSize );
		this.mSubTitleFontSize= getInitValue( model, "HEADER2_SCHRIFTGROESSE", Integer.class )
			.stream().map( Integer::floatValue ).findFirst().orElse( this.mSubTitleFontSize );
		this.mShowLegend= getInitValue( model, "LEGENDE_SICHTBAR", Boolean.class )
			.orElse( this.mShowLegend );
		// There is no fallback to the previous position here: a missing column always re-runs the
		// lookup with DEFAULT_ENUM.
		this.mLegendPosition= LegendPosition
			.getForId( getInitValue( model, "LEGENDE_POSITION", Integer.class )
			.orElse( DEFAULT_ENUM ) );
		this.mPlotBackground= getInitValue( model, "RGB_KURVENFLAECHE", String.class ).stream()
			.map( ColorEditor::decodeColor ).filter( Objects::nonNull ).findFirst().orElse( this.mPlotBackground );
		this.mBackgroundColor= getInitValue( model, "RGB_HINTERGRUND", String.class ).stream()
			.map( ColorEditor::decodeColor ).filter( Objects::nonNull ).findFirst().orElse( this.mBackgroundColor );
		// A missing MULTIBLE column counts as false. mLegendVertical below likewise resets to
		// false rather than keeping its value.
		this.mMultible= Multiple.getForBool( getInitValue( model, "MULTIBLE", Boolean.class )
			.orElse( Boolean.FALSE ).booleanValue() );
		this.mLegendVertical= getInitValue( model, "LEGEND_VERTICAL", Boolean.class )
			.orElse( Boolean.FALSE );
		this.mDiagramType= DiagramType
			.getForId( getInitValue( model, "DIAGRAMM_TYP_NR", Integer.class )
				.orElse( DEFAULT_ENUM ) );
		this.mDateFormat= getInitValue( model, "ACHSE_ZEITFORMAT", String.class )
			.orElse( this.mDateFormat );
		this.mStartDate= getInitValue( model, "DATUM_VON", Date.class ).orElse(
			this.mStartDate );
		this.mEndDate= getInitValue( model, "DATUM_BIS", Date.class ).orElse(
			this.mEndDate );
		this.mAxisDescriptionRotation= getInitValue( model, "ACHSE_DESCRIPTION_ROTATION",
			Integer.class ).orElse( this.mAxisDescriptionRotation );
		this.mAxisDescription= getInitValue( model, "ACHSE_DESCRIPTION", String.class )
			.orElse( this.mAxisDescription );
		this.mTickLabelRotation= getInitValue( model, "ACHSE_BESCHRIFTUNG_ROTATION",
			Integer.class ).orElse( this.mTickLabelRotation );
		this.mTickLabelFontSize= getInitValue( model, "TICK_FONT_SIZE", Integer.class )
			.stream().map( Integer::floatValue ).findFirst().orElse( this.mTickLabelFontSize );
		this.mLabelFontSize= getInitValue( model, "DESCRIPTION_FONT_SIZE", Integer.class )
			.stream().map( Integer::floatValue ).findFirst().orElse( this.mLabelFontSize );
		this.mGridlineWidth= getInitValue( model, "GITTERLINIE_STAERKE", Integer.class ).orElse(
			this.mGridlineWidth );
		this.mMaxGridlines= getInitValue( model, "ANZ_GITTERLINIEN", Integer.class )
			.orElse( this.mMaxGridlines );
		this.mAxisColor= getInitValue( model, "ACHSE_RGB_COLOR", String.class ).stream()
			.map( ColorEditor::decodeColor ).filter( Objects::nonNull ).findFirst().orElse( this.mAxisColor );
		// Must come after the mBackgroundColor assignment. With no decodable RGB_GITTERLINIE and
		// no earlier grid colour, the result is a darker shade of the background just read; e.g.
		// the default white gives Color.WHITE.darker().
		this.mGridlineColor= getInitValue( model, "RGB_GITTERLINIE", String.class ).stream()
			.map( ColorEditor::decodeColor ).filter( Objects::nonNull ).findFirst().orElseGet(
				() -> Objects.requireNonNullElseGet( this.mGridlineColor, this.mBackgroundColor::darker ) );
		this.mIsGridlineVisible= getInitValue( model, "GITTERLINIE", Boolean.class )
			.orElse( this.mIsGridlineVisible );
		this.mAxisPosition= LegendPosition
			.getForId( getInitValue( model, "ACHSE_POSITION", Integer.class )
				.orElse( DEFAULT_ENUM ) );
		this.mGridlineStyle= LineStyle
			.getForId( getInitValue( model, "STRICH_ART_GITTERLINIE", Integer.class )
				.orElse( DEFAULT_ENUM ) );
		this.mBdoName= getInitValue( model, "NAME", String.class ).orElse( this.mBdoName );
	}

	/**
	 * Reads row 0 of the model, typed to requiredClass. A null model yields empty for every
	 * column.
	 */
	private static <T> Optional<T> getInitValue( ExtendedTableModel model, String columnName,
		Class<T> requiredClass ) {
		return model == null ? Optional.empty()
			: TableModels.getOptionalValueAt( model, 0, columnName, requiredClass );
	}

	public final Dimension getSize() {
		return this.mSize;
	}

	public final String getTitleText() {
		return this.mTitleText;
	}

	public final String getSubTitleText() {
		return this.mSubTitleText;
	}

	public final Color getTitleColor() {
		return this.mTitleColor;
	}

	public final Color getSubTitleColor() {
		return this.mSubTitleColor;
	}

	public final float getLegendFontSize() {
		return this.mLegendFontSize;
	}

	public final float getTitleFontSize() {
		return this.mTitleFontSize;
	}

	public final float getSubTitleFontSize() {
		return this.mSubTitleFontSize;
	}

	public final boolean isLegendVisible() {
		return this.mShowLegend;
	}

	public final boolean isLegendVertical() {
		return this.mLegendVertical;
	}

	public final LegendPosition getLegendPosition() {
		return this.mLegendPosition;
	}

	public final Color getPlotBackground() {
		return this.mPlotBackground;
	}

	public final Color getBackgroundColor() {
		return this.mBackgroundColor;
	}

	public Multiple getMultible() {
		return this.mMultible;
	}

	public void setMultible( Multiple multible ) {
		this.mMultible= multible;
	}

	public DiagramType getDiagramType() {
		return this.mDiagramType;
	}

	/**
	 * setBeschreibungsModel,
	 * diese Methode übernimmt die Beschreibungsparameter aus dem übergebenen Modell.
	 * 
	 * @param datamodel model of the document containing the parameters 
	 */
	public final void setBeschreibungsModel( ViewModel datamodel ) {
		// The view model is read as an ExtendedTableModel. Values absent from it keep the settings
		// already held, apart from the enum and boolean fields that init resets.
		this.init( datamodel );
	}

	public final void setSize( Dimension dim ) {
		this.mSize= dim;
	}

	public Date getStartDate() {
		// Returns a new Date for the same instant, so callers cannot change the stored start date;
		// null stays null.
		return this.mStartDate == null ? null : Date.from( this.mStartDate.toInstant() );
	}

	public Date getEndDate() {
		return this.mEndDate == null ? null : Date.from( this.mEndDate.toInstant() );
	}

	public String getDateFormat() {
		return this.mDateFormat;
	}

	public Rotation getAxisDescriptionRotation() {
		// An unset rotation column means no rotation rather than null, so the axis factories
		// always have a Rotation to read an angle from.
		if ( this.mAxisDescriptionRotation == null ) {
			return Rotation.KEINE;
		} else {
			return Rotation.getForId( this.mAxisDescriptionRotation.intValue() );
		}
	}

	public String getAxisDescription() {
		return this.mAxisDescription;
	}

	public Rotation getTickLabelRotation() {
		if ( this.mTickLabelRotation == null ) {
			return Rotation.KEINE;
		} else {
			return Rotation.getForId( this.mTickLabelRotation.intValue() );
		}
	}

	public LegendPosition getAxisPosition() {
		return this.mAxisPosition;
	}

	public Color getAxisColor() {
		return this.mAxisColor;
	}

	public boolean isXGridlineVisible() {
		return this.mIsGridlineVisible;
	}

	public Color getXGridlineColor() {
		return this.mGridlineColor;
	}

	public Integer getXGridlineWidth() {
		return this.mGridlineWidth;
	}

	public LineStyle getXGridlineLineStyle() {
		return this.mGridlineStyle;
	}

	public Integer getMaxGridlines() {
		return this.mMaxGridlines;
	}

	public Float getTickLabelFontSize() {
		return this.mTickLabelFontSize;
	}

	public Float getLabelFontSize() {
		return this.mLabelFontSize;
	}

	public String getName() {
		return this.mBdoName;
	}

	/**
	 * @return time axis
	 */
	public final DateAxis createTimeAxis() {
		DateAxis timeAxis;
		// Rotations with an id below 4 anchor the tick labels on their left edge, and all others
		// on their right; e.g. id 2 gives CENTER_LEFT and BOTTOM_LEFT. With no rotation, the axis
		// keeps its default anchors.
		if ( this.getTickLabelRotation() != null && this.getTickLabelRotation() != Rotation.KEINE ) {
			if ( this.getTickLabelRotation().getId() < 4 ) {
				timeAxis= new GemaDateAxis( TextAnchor.CENTER_LEFT, TextAnchor.BOTTOM_LEFT,
					this.getTickLabelRotation().getAngle() );
			} else {
				timeAxis= new GemaDateAxis( TextAnchor.CENTER_RIGHT, TextAnchor.BOTTOM_RIGHT,
					this.getTickLabelRotation().getAngle() );
			}
		} else {
			timeAxis= new GemaDateAxis();
		}
		// Zero margins let the plotted range start and end exactly at the axis edges.
		timeAxis.setLowerMargin( 0.0 );
		timeAxis.setUpperMargin( 0.0 );
		timeAxis.setLabel( this.getAxisDescription() );
		// The pattern formats with the locale from XCNFSettings, so month and day names follow
		// that setting.
		if ( this.getDateFormat() != null ) {
			timeAxis.setDateFormatOverride( new SimpleDateFormat( this.getDateFormat(), 
				XCNFSettings.getInstance().getFormatLocale() ) );
		}
		if ( this.getAxisDescriptionRotation() != null ) {
			timeAxis.setLabelAngle( this.getAxisDescriptionRotation().getAngle() );
		}
		if ( this.getAxisColor() != null ) {
			timeAxis.setAxisLinePaint( this.getAxisColor() );
			timeAxis.setTickLabelPaint( this.getAxisColor() );
			timeAxis.setTickMarkPaint( this.getAxisColor() );
			timeAxis.setLabelPaint( this.getAxisColor() );
		}
		// deriveFont keeps the family and style of the axis font and changes only its size.
		if ( this.getTickLabelFontSize() != null ) {
			timeAxis.setTickLabelFont(
				timeAxis.getTickLabelFont().deriveFont( this.getTickLabelFontSize().floatValue() ) );
		}
		if ( this.getLabelFontSize() != null ) {
			timeAxis.setLabelFont( timeAxis.getLabelFont().deriveFont( this.getLabelFontSize().floatValue() ) );
		}
		return timeAxis;
	}

	/**
	 * @return number axis
	 */
	public final NumberAxis createNumberAxis() {

		// Configured like the time axis, but without tick-label rotation or anchors.
		final NumberAxis numberAxis= new NumberAxis();
		numberAxis.setLowerMargin( 0.0 );
		numberAxis.setUpperMargin( 0.0 );
		numberAxis.setLabel( this.getAxisDescription() );
		// The ACHSE_ZEITFORMAT pattern is applied here as a DecimalFormat pattern, so it must be a
		// valid number pattern whenever this axis is created while it is set.
		if ( this.getDateFormat() != null ) {
			numberAxis.setNumberFormatOverride( new DecimalFormat( this.getDateFormat() ) );
		}
		if ( this.getAxisDescriptionRotation() != null ) {
			numberAxis.setLabelAngle( this.getAxisDescriptionRotation().getAngle() );
		}
		if ( this.getAxisColor() != null ) {
			numberAxis.setAxisLinePaint( this.getAxisColor() );
			numberAxis.setTickLabelPaint( this.getAxisColor() );
			numberAxis.setTickMarkPaint( this.getAxisColor() );
			numberAxis.setLabelPaint( this.getAxisColor() );
		}
		if ( this.getTickLabelFontSize() != null ) {
			numberAxis.setTickLabelFont(
				numberAxis.getTickLabelFont().deriveFont( this.getTickLabelFontSize().floatValue() ) );
		}
		if ( this.getLabelFontSize() != null ) {
			numberAxis.setLabelFont( numberAxis.getLabelFont().deriveFont( this.getLabelFontSize().floatValue() ) );
		}
		return numberAxis;
	}

	@Override
	public String toString() {
		// Only the name and the two title texts are listed.
		return MoreObjects.toStringHelper( this.getClass() )
			.add( "mBdoName", this.mBdoName )
			.add( "mTitleText", this.mTitleText )
			.add( "mSubTitleText", this.mSubTitleText )
			.toString();
	}

}
