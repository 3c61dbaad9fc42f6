/*
 * Stands in for com.bxl.mupdf.MuPDFCore, the maker's wrapper of the MuPDF renderer (a native
 * library no registry serves), with only what the printer's PDF jobs call. The work is handed to
 * Apache PDFBox, which renders pages on the JVM: the document is opened, its pages counted and
 * measured in points, and a page is rendered and its pixels copied into the android Bitmap.
 */
package com.bxl.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MuPDFCore {

	private final PDDocument document;

	/** Releases what a render holds; a PDFBox render holds nothing past its own call. */
	public class Cookie {
		public void destroy() {
		}
	}

	/**
	 * Opens the PDF file; the file is read whole, so nothing stays open.
	 *
	 * @throws Exception when the file cannot be read or is not a PDF
	 */
	public MuPDFCore(Context context, String filename) throws Exception {
		document = Loader.loadPDF(Files.readAllBytes(new File(filename).toPath()));
	}

	public int countPages() {
		return document.getNumberOfPages();
	}

	/** Width and height of the page in points, as it is shown (rotation applied). */
	public PointF getPageSize(int page) {
		PDPage pdPage = document.getPage(page);
		float width = pdPage.getCropBox().getWidth();
		float height = pdPage.getCropBox().getHeight();

		if (pdPage.getRotation() % 180 != 0)
			return new PointF(height, width);
		return new PointF(width, height);
	}

	/**
	 * Renders the page scaled to pageW x pageH pixels on white, and copies the patch of it at
	 * patchX, patchY of size patchW x patchH into the top left of bm (as much as bm holds).
	 */
	public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
			Cookie cookie) {
		PointF size = getPageSize(page);
		BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();

		try {
			graphics.setBackground(Color.WHITE);
			graphics.clearRect(0, 0, patchW, patchH);
			graphics.translate(-patchX, -patchY);
			new PDFRenderer(document).renderPageToGraphics(page, graphics, pageW / size.x, pageH / size.y);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			graphics.dispose();
		}

		int width = Math.min(patchW, bm.getWidth());
		int height = Math.min(patchH, bm.getHeight());
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		bm.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
