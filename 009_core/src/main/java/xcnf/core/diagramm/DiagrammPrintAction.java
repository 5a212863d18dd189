/*
 * Swing action that writes the selected rows of a view panel as charts into a PDF file and then
 * opens that file. actionPerformed checks the selection, asks for a PDF path, and starts
 * DiagrammPrintWorker while a progress dialog with a cancel action is shown. The worker builds the
 * chart for diagrammBdoNr and fills it either once per selected row or once with all selected
 * rows. Each rendering is added as a scaled image, and WriteFooter stamps the date and page number
 * on every page. done reports the outcome and closes the dialog.
 */
package xcnf.core.diagramm;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.util.Loggers;
import xcnf.core.view.export.ExportFileDialog;
import xcnf.core.view.export.ExportSaveFileDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/** Diagramm-Action zur Steuerung der Diagramm-Pdf-Erzeugung */
public final class DiagrammPrintAction extends AbstractAction {

	/**
	 * ID der Serialisierung
	 */
	private static final long serialVersionUID= 1L;

	/**
	 * Logger
	 */
	private static final Logger logger= LoggerFactory.getLogger( DiagrammPrintAction.class );

	/**
	 * Skalierungsfaktor für das erzeugte Bild
	 */
	private static final int SCALE= 2;
	
	private final ViewPanel viewPanel;
	/**
	 * Passed to DiagrammUtilities.makeDiagramm to build the chart on each run.
	 */
	private final Long diagrammBdoNr;
	/**
	 * Chooses between one image per selected row and a single image of all selected rows together.
	 */
	private final boolean oneDiagrammPerSelection;

	/**
	 * @param name Name der Action
	 * @param viewPanel view panel holding model and view
	 * @param diagrammBdoNr BdoNr des zu plottenden Diagramms
	 * @param oneDiagrammPerSelection <code>true</code> für jede selektierte Zeile ein Diagramm
	 */
	public DiagrammPrintAction( String name, final ViewPanel viewPanel, final Long diagrammBdoNr,
		final boolean oneDiagrammPerSelection ) {
		super( name );
		this.viewPanel= viewPanel;
		this.diagrammBdoNr= diagrammBdoNr;
		this.oneDiagrammPerSelection= oneDiagrammPerSelection;
	}

	@Override
	public void actionPerformed( final ActionEvent event ) {

		// With nothing selected there is no data to chart, so no dialog opens.
		if ( ViewPanels.isSelectionEmpty( this.viewPanel ) ) {
			return;
		}

		ExportFileDialog saveFileDialog= new ExportSaveFileDialog( this.viewPanel.getViewContext() );
		// Removing the accept-all filter leaves PDF as the only choice in the dialog.
		saveFileDialog.removeChoosableFileFilter( saveFileDialog.getAcceptAllFileFilter() );
		saveFileDialog.setFileFilter( ExportFileDialog.PDF_FILE_FILTER );
		String exportFileName= saveFileDialog.getExportFilePath();
		// A null path ends the action without writing anything.
		if ( exportFileName == null ) {
			return;
		}

		// Erzeugung einer Progressdialog
		ProgressDialog<Void> processDialog= new ProgressDialog<>( "Schreiben von Pdf" );

		// Diagramm drucken
		SwingWorker<Void, Object> worker= new DiagrammPrintWorker( exportFileName, processDialog, this.viewPanel );
		// The dialog receives the worker before it starts, so its cancel action can cancel the
		// running task.
		processDialog.setFuture( worker );
		processDialog.getCancelAction().setEnabled( true );
		worker.execute();

		// Progressdialog anzeigen
		processDialog.setVisible( true );
	}

	/**
	 * @param diagramm diagram to be rendered
	 * @param scale scale of the rendering
	 * @return the image
	 * @throws IOException {@link Diagramm#getBitmap(java.io.OutputStream, int)}
	 */
	private static Image getItexImage( Diagramm diagramm, int scale ) throws IOException {
		// Renders the chart into memory at the given scale and builds the iText image from those
		// bytes.
		ByteArrayOutputStream out= new ByteArrayOutputStream();
		diagramm.getBitmap( out, scale );
		byte[] imageData= out.toByteArray();
		return Image.getInstance( imageData );
	}

	/**
	 * @param doc document the image is added to
	 * @param diagramm diagram to be added
	 * @param scale scale of the rendering
	 */
	private static void addImage( Document doc, Diagramm diagramm, int scale ) {
		try {
			Image img= getItexImage( diagramm, scale );
			Rectangle pageSize= doc.getPageSize();
			// The image is fitted into the space inside the margins, less 15 points of height.
			// With iText's default A4 page and 36-point margins, that space is 523 by 755 points.
			float width= pageSize.getWidth() - doc.leftMargin() - doc.rightMargin();
			float height= pageSize.getHeight() - doc.topMargin() - doc.bottomMargin() - 15F;
			img.scaleToFit( width, height );
			doc.add( img );
		} catch ( IOException ignored ) {
			// A rendering failure is only logged. That image is left out and the document carries
			// on.
			Loggers.logIgnoredThrowable( logger, ignored );
		}
	}

	private final class DiagrammPrintWorker extends SwingWorker<Void, Object> {
		private final ProgressDialog<Void> processDialog;
		private final ViewPanel viewPanel;
		private final String exportFileName;

		/**
		 * @param exportFileName path of the pdf file to be written
		 * @param processDialog dialog showing the progress
		 * @param viewPanel view panel to work with
		 */
		public DiagrammPrintWorker( String exportFileName, ProgressDialog<Void> processDialog, ViewPanel viewPanel ) {
			this.processDialog= processDialog;
			this.viewPanel= viewPanel;
			this.exportFileName= exportFileName;
		}

		@Override
		protected Void doInBackground() throws Exception {

			// The progress bar counts charts in the one-per-row mode. In the combined mode it is
			// not advanced here, and done sets it to the maximum.
			int selectedRowCount= ViewPanels.getSelectedRowCount( this.viewPanel );
			this.processDialog.getProgressBar().setMaximum( selectedRowCount );

			try ( FileOutputStream fileOutputStream= new FileOutputStream( this.exportFileName ) ) {

				Document document= new Document();
				try {

					Cursors.setWaitCursor( Global.getMainFrame() );

					// Anmeldung für pageEvent, um den Seitennummer in den Footer zuschreiben
					PdfWriter writer= PdfWriter.getInstance( document, fileOutputStream );
					// Attached to the writer, so WriteFooter runs at the end of each page the
					// document emits.
					writer.setPageEvent( new WriteFooter() );
					document.open();

					int[] selectedRows= ViewPanels.selectedModelRowsOf( this.viewPanel );
					// One chart instance serves every image; it is refilled for each row and
					// destroyed after the last one.
					Diagramm diagramm=
						DiagrammUtilities.makeDiagramm( this.viewPanel.getViewContext(),
							DiagrammPrintAction.this.diagrammBdoNr, null );
					ViewModel viewModel= this.viewPanel.getViewModel();

					if ( DiagrammPrintAction.this.oneDiagrammPerSelection ) {

						int diagrammCount= 0;
						for ( int row : selectedRows ) {

							// A cancel stops before the next chart. The finally blocks still close
							// the document, the stream and the cursor.
							if ( isCancelled() ) {
								return null;
							}

							// The pre-increment makes numbering start at 1; e.g. the third row
							// reports 3 von N.
							this.processDialog.getTaskOutput()
								.append( "\nDiagramm (" + diagramm.getName() + "):" + (++diagrammCount) + " von "
									+ selectedRowCount );
							this.processDialog.getProgressBar().setValue( diagrammCount );

							// Clears the previous row's rendering before the chart is refilled
							// with a one-row copy of the view model.
							diagramm.disposeDiagrammVisualization();
							ViewModel clone= viewModel.copy( new int[] { row }, true );
							DiagrammUtilities.refreshExternal( diagramm, clone );

							addImage( document, diagramm, SCALE );
						}

					} else {

						// All selected rows go into one copy, giving one image that shows them
						// together.
						ViewModel clone= viewModel.copy( selectedRows, true );
						DiagrammUtilities.refreshExternal( diagramm, clone );

						addImage( document, diagramm, SCALE );
					}

					diagramm.destroy();
					// Closed before the viewer opens the file, so it finds the PDF complete; the close in
					// the finally block then does nothing.
					document.close();

					// Das Pdf anzeigen falls möglich
					try {
						// A failure to open the file is only logged; the PDF stays written.
						Desktop.getDesktop().open( new File( this.exportFileName ) );
					} catch ( IOException ignoreOpenFailure ) {
						Loggers.logIgnoredThrowable( logger, ignoreOpenFailure );
					}

				} finally {
					// Also runs after an exception or a cancel, so the PDF document is closed
					// before try-with-resources closes the file stream.
					document.close();
				}

				return null;
				
			} finally {
				// Resets the wait cursor however the worker ends.
				Cursors.setDefaultCursor();
			}
		}
		
		@Override
		protected void done() {
			// get rethrows the worker's outcome, so the catch blocks below see how doInBackground
			// ended.
			try {
				get();
				this.processDialog.getProgressBar().setValue( this.processDialog.getProgressBar().getMaximum() );
			} catch ( final InterruptedException exc ) {
				final String msg= "Die Erzeugung des Pfd-Dokumentes wurde unterbochen";
				Global.err( this.viewPanel.getViewContext(), msg, exc );
				this.processDialog.getTaskOutput().append( msg );
				// Restores the interrupt flag that catching InterruptedException cleared.
				Thread.currentThread().interrupt();
			} catch ( final ExecutionException exc ) {
				// Covers any exception thrown inside doInBackground, including I/O errors from the
				// file or the PDF writer.
				final String msg= "Die Erzeugung des Pfd-Dokumentes ist fehlgeschlagen";
				Global.err( this.viewPanel.getViewContext(), msg, exc );
				this.processDialog.getTaskOutput().append( msg );
			} catch ( final CancellationException exc ) {
				// A cancelled worker is not reported as an error; it is logged at debug level, and
				// the cancel action is switched off.
				logger.debug( "", exc );
				this.processDialog.getCancelAction().setEnabled( false );
			} finally {
				// The dialog is closed on success, failure and cancel alike.
				this.processDialog.dispose();
				Cursors.setDefaultCursor();
			}
		}

	}
	
	/**
	 * Page event listener whose only work is in onEndPage; every other callback is empty.
	 */
	private static class WriteFooter implements PdfPageEvent {
		@Override
		public void onOpenDocument( PdfWriter writer, Document document ) {
			//nothing to do
		}
	
		@Override
		public void onStartPage( PdfWriter writer, Document document ) {
			//nothing to do
		}
	
		@Override
		public void onEndPage( PdfWriter writer, Document document ) {
			int page= document.getPageNumber();
			// With page number 0 no page has been started, so there is nothing to stamp.
			if ( page == 0 ) {
				return;
			}
			LocalDate today= LocalDate.now();
			DateTimeFormatter dateFormat= XCNFSettings.getDateFormatter();
			PdfContentByte content= writer.getDirectContent();
			Phrase footer= new Phrase( "erzeugt am " + dateFormat.format( today ) + "       Seite " + page );
			// Centres the footer between the margins, 10 points below the bottom margin line. On
			// A4 with 36-point margins that is x = (559 - 36) / 2 + 36 = 297.5 and y = 36 - 10 =
			// 26.
			ColumnText.showTextAligned( content, Element.ALIGN_CENTER, footer,
				( document.right() - document.left() ) / 2 + document.leftMargin(), document.bottom() - 10F, 0F );
		}
		
		@Override
		public void onCloseDocument( PdfWriter writer, Document document ) {
			//nothing to do
		}
	
		@Override
		public void onParagraph( PdfWriter writer, Document document, float paragraphPosition ) {
			//nothing to do
		}
	
		@Override
		public void onParagraphEnd( PdfWriter writer, Document document, float paragraphPosition ) {
			//nothing to do
		}
	
		@Override
		public void onChapter( PdfWriter writer, Document document, float paragraphPosition, Paragraph title ) {
			//nothing to do
		}
	
		@Override
		public void onChapterEnd( PdfWriter writer, Document document, float paragraphPosition ) {
			//nothing to do
		}
	
		@Override
		public void onSection( PdfWriter writer, Document document, float paragraphPosition, int depth,
			Paragraph title ) {
			//nothing to do
		}
	
		@Override
		public void onSectionEnd( PdfWriter writer, Document document, float paragraphPosition ) {
			//nothing to do
		}
	
		@Override
		public void onGenericTag( PdfWriter writer, Document document, Rectangle rect, String text ) {
			//nothing to do
		}
	}

}
