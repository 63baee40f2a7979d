/*
 * Models one draggable map puzzle piece: it loads a town's image and optional label overlay from
 * assets, pads small images up to a minimum touch size, follows touch drags, and snaps into place
 * once dropped near its target point. Decoded bitmaps live in a static cache shared by all pieces
 * and keyed by image type plus town name. Sizing, padding and the shifted lock point are fixed
 * only when the "default" image is first fetched, so size queries and autoLock call getBitmap
 * first. On locking, the piece paints its color-filtered image into the activity's puzzle
 * background, hands itself to the map panel and leaves its parent.
 */
package net.priralia.mappuzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.Dimension;

public class PuzzlePiece extends Component {
	
	/**
	 * Appended to the town name to form asset file names, e.g. "ghana" gives "ghana.png" and
	 * "ghana.label.png".
	 */
	public static String gExtension = ".png";
	/**
	 * Once true, touch events are refused and onDraw draws only a small marker; only unlock()
	 * clears it.
	 */
	protected boolean locked = false;
	private Paint mGhostImagePaint;
	private Bitmap mGhostImage;
	private boolean mDragging = false;
	private String townName;
	private MapPanel mMapPanel;
	/**
	 * Target location for the component's top-left corner; getGenericBitmap rebuilds it as
	 * lockPaintPoint minus the padding offset.
	 */
	private Point lockPoint;
	/**
	 * Scaled spot where the unpadded image belongs on the background; it stays fixed and is the
	 * base that lockPoint is recomputed from.
	 */
	private Point lockPaintPoint;
	private Point dragMouseStart;
	private Point dragPieceStart;
	private String mLabel = null;
	private Point mLabelPoint = new Point(0,0);
	private int mLabelColor = Color.DKGRAY;
	/**
	 * Padding that centers an image smaller than the minimum size inside the component; images and
	 * label text are drawn shifted by it.
	 */
	private Point mImageOffset = new Point(0,0);
	private Context mContext;
	private Paint mLockImageColorFilterPaint = new Paint();
	private int color;
	public PuzzlePieceView mView;

	/**
	 * Set once getGenericBitmap has computed size, padding and lockPoint for this piece; getSize
	 * and getHeight load the image until then.
	 */
	private boolean mSizeSet = false;
	
	private static final int[] SMALL_PIECE_BORDER_STROKE_SIZE = { 2 };
	private Paint mSmallPieceHighlightPaint;
	private Rect mSmallPieceHighlightRect;
	
	private static final int[] SELECTION_EDGE_SIZE = { 20 };
	
	private int[] MINIMUM_PIECE_SIZES = { 72 };
	private int BASE_MINIMUM_PIECE_SIZE = 72;
	private int mMinimumPieceSize;
	private Paint mLabelPaint = new Paint();
	
	public static final int BLUE = 1;
	public static final int GREEN = 2;
	public static final int YELLOW = 3;
	public static final int PINK = 4;
	public static final int ORANGE = 5;
	
	private Paint mBoardPiecePaint;
	
	/**
	 * Shared by every piece, keyed by type + town name, so two pieces of one town reuse a single
	 * decoded bitmap.
	 */
	private static Hashtable<String, Bitmap> gLegacyCache;
	
	private ColorMatrixColorFilter mGhostFilter = new ColorMatrixColorFilter(getGhostMatrix());

	@SuppressLint("NewApi")
	private static void initializeCaches() {
		gLegacyCache =  new Hashtable<String, Bitmap>();
		
	}
	
	static {
		initializeCaches();
	}
	
	/**
	 * The context must be a MapActivity, as it is cast for the map panel, and lockPoint arrives
	 * already scaled; lockPaintPoint is a copy so later shifts of lockPoint leave it intact.
	 */
	public PuzzlePiece(Context context, String townName, Point lockPoint,
			int color) {
		this.mContext = context;
		mMapPanel = ((MapActivity)mContext).getMapPanel();
		this.townName = townName;
		this.lockPoint = lockPoint;
		this.lockPaintPoint = new Point(lockPoint.x, lockPoint.y);
		this.color = color;
		mSmallPieceHighlightPaint = new Paint();
		mSmallPieceHighlightPaint.setAlpha(32);
		mSmallPieceStrokeWidth = ApplicationPanel.getValue(SMALL_PIECE_BORDER_STROKE_SIZE);
		mSmallPieceHighlightPaint.setStrokeWidth(mSmallPieceStrokeWidth);
		mSmallPieceHighlightPaint.setStyle(Paint.Style.FILL);
		
		// Board paint recolors the grayscale artwork: black becomes #222222 and white #fcfcfc
		// while the piece is loose.
		mBoardPiecePaint = new Paint();
		int foregroundColor = Color.parseColor("#222222");
		int backgroundColor = Color.parseColor("#fcfcfc");
		float[] matrix = getColorizedMatrix(foregroundColor, backgroundColor);
		mBoardPiecePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	// maps black to the foreground color and white to the background color
	public float[] getColorizedMatrix(int foregroundColor, int backgroundColor) {
		int r2 = Color.red(backgroundColor);
		int g2 = Color.green(backgroundColor);
		int b2 = Color.blue(backgroundColor);
		
		int r1 = Color.red(foregroundColor);
		int g1 = Color.green(foregroundColor);
		int b1 = Color.blue(foregroundColor);
		
		// Each output channel is in * ratio + foreground, so 0 gives the foreground and 255 gives
		// the background: with 34 and 252, ratio = 218/255 and 255 maps to 34 + 218 = 252.
		float rRatio = (r2-r1)/255f;
		float gRatio = (g2-g1)/255f;
		float bRatio = (b2-b1)/255f;
		
		
		return new float[] {
				rRatio, 0, 0, 0, r1,
				0, gRatio,  0, 0, g1,
				0, 0, bRatio, 0, b1,
				0,0,0,1,0, 
		};	
	}
	
	/**
	 * Loading the image first makes the returned size the padded one rather than whatever the
	 * component held before.
	 */
	public Dimension getSize() {
		if(!mSizeSet) {
			getBitmap();
		}
		return super.getSize();
	}
	
	public int getHeight() {
		if(!mSizeSet) {
			getBitmap();
		}
		return super.getHeight();
	}

	/**
	 * Returns 0.35 of the larger screen dpi, e.g. 320 dpi gives 112 px; no DisplayMetrics density
	 * is used.
	 */
	@SuppressLint("NewApi")
	private int calculateMinimumPieceSize() {
		final DisplayMetrics metrics = new DisplayMetrics();


		
		// Below API 17 the metrics are never filled, so the result depends on the defaults of a
		// fresh DisplayMetrics.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			((Activity)mContext).getWindowManager().getDefaultDisplay()
				.getRealMetrics(metrics);

		}
		float density = Math.max(metrics.xdpi, metrics.ydpi);
		System.out.println("density is " + density);
		return (int) (0.35f * density);

	}
	
	public Bitmap getBitmap() {
		return getGenericBitmap("default");
	}
	
	public Bitmap getLabelOverlayBitmap() {
		return getGenericBitmap("label");
	}
	
	/**
	 * Only "default" fixes size, padding and lock point; "label" images are returned as decoded.
	 * Decoding runs only on a cache miss; the sizing also runs on a piece's first load, since
	 * another piece of the same town may have filled the cache.
	 */
	public Bitmap getGenericBitmap(String type) {
		Bitmap image = getPieceFromCache(type, townName);
		// Work is done on a cache miss, or for "default" when this piece has not been sized yet
		// even though the bitmap is cached.
		if(image == null || !mSizeSet && type.equals("default")) {
			if(townName.equals("ghana")) {
				System.err.println("int, getBitmap() for " + townName);
			}
			// A cached "default" bitmap skips decoding and only goes through sizing below.
			if(type.equals("default") && image == null) {
				image = createPieceImage();
			} 
			if(type.equals("label")) {
				image = createLabelOverlayImage();
			}
			
			if(image == null) {
				return null;
			}
			
			if(!type.equals("default")) {
				return image;
			}
			
			// Example: a 50x90 image with a minimum of 112 gets xOffset (112-50)/2 = 31 and
			// yOffset (112-90)/2 = 11, and the component becomes 112x112.
			mMinimumPieceSize = calculateMinimumPieceSize();
			int width = image.getWidth();
			int height = image.getHeight();
			int xOffset = 0;
			int yOffset = 0;

			// center images smaller than the minimum piece size
			if( image.getWidth() < mMinimumPieceSize) {
				xOffset = (mMinimumPieceSize - image.getWidth())/2;
				width = mMinimumPieceSize;
			}
			if( image.getHeight() < mMinimumPieceSize) {
				yOffset = (mMinimumPieceSize - image.getHeight())/2;
				height = mMinimumPieceSize;
			}
			
			mImageOffset  = new Point(xOffset, yOffset);
			
			// Rebuilt from lockPaintPoint rather than shifted in place, so resizing twice cannot
			// subtract the offset twice.
			lockPoint = new Point(lockPaintPoint.x, lockPaintPoint.y);
			lockPoint.x -= xOffset;
			lockPoint.y -= yOffset;

			setSize(width, height);
			
			// Inset by one pixel on each side, e.g. 112x112 gives Rect(1,1,110,110); drawLabel
			// rebuilds it when the label widens the piece.
			mSmallPieceHighlightRect  = new Rect(1,1,width-2,height-2); 
			mSizeSet = true;
			
		}
		return image;
	}


	@SuppressLint("NewApi")
	private static Bitmap getPieceFromCache(String type, String townName) {
		// Keys are plain concatenations, e.g. "default" and "ghana" give "defaultghana".
		return gLegacyCache.get(type + townName);
	}
	
	@SuppressLint("NewApi")
	private void removeFromCache(String type, String townName) {
		gLegacyCache.remove(type + townName);
	}
	
	@SuppressLint("NewApi")
	private static void cachePieceImage(String type, String townName, Bitmap image) {
		gLegacyCache.put(type + townName, image);
	}
	
	private Bitmap createPieceImage() {
		return createGenericImage(townName + gExtension, "default");
	}
	
	private Bitmap createLabelOverlayImage() {
		return createGenericImage(townName + ".label" + gExtension, "label");
	}
	
	/**
	 * Reads the file from the asset folder that MapActivity picks for the current resolution scale
	 * and caches it under the given type; a missing file or any other exception yields null, which
	 * is not cached.
	 */
	@SuppressLint("NewApi")
	private Bitmap createGenericImage(String filename, String type) {
		Bitmap bitmap = null;
		AssetManager assetManager = mContext.getAssets();
		InputStream istr = null;
		float scaleForRes = ((MapActivity)mContext).getScaleForResolution();
		
		String imagePath = ((MapActivity)mContext).getScalePathForResolution(scaleForRes);

		imagePath += filename;
		try {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    	options.inMutable = true;
		    }
		    // ARGB_4444 stores two bytes per pixel; the bitmap is mutable from Honeycomb on.
		    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		    options.inTempStorage = new byte[4096];
		    istr = assetManager.open(imagePath);
		    bitmap = BitmapFactory.decodeStream(istr, null, options);
		    istr.close();
		} catch (FileNotFoundException e) {
			System.err.println("File not found: " + imagePath);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		cachePieceImage(type, townName, bitmap);
		return bitmap;
	}
	private int mSmallPieceStrokeWidth = 0;

	/**
	 * A locked piece draws only a 20x20 rectangle and its town name; an unlocked one draws the
	 * optional drag highlight, the piece, the label overlay and the label text, in that order.
	 */
	public void onDraw(Canvas g) {
		if (locked) {
			Paint paint = new Paint();
			g.drawRect(new Rect(0,0,20, 20), paint);
			g.drawText(getTownName(), 10, 10, paint);
		}
		else {
			
			// draw outline for small pieces
			if (ApplicationPanel.getResolution() != 2 && ApplicationPanel.getResolution() != 1
					&& isDragging()
					&& (getWidth() <= mMinimumPieceSize || getHeight() <= mMinimumPieceSize)) {
				 // Draw the highlight rect!
				 int size = ApplicationPanel.getValue(SELECTION_EDGE_SIZE);

				 // Lines sit half a stroke in from the edges so the full stroke stays visible;
				 // e.g. a stroke of 4 gives x1 = 2 and adjustedStrokeWidth = 1.
				 int adjustedStrokeWidth = (mSmallPieceStrokeWidth/2)-1;
				 
				 int x1 = mSmallPieceStrokeWidth/2; 
				 int y1 = mSmallPieceStrokeWidth/2; 
				 
				 // Draw in all the corners:
				 // upper left
				 g.drawLine(x1, y1, x1, size, mSmallPieceHighlightPaint);
				 // Each corner gets two lines of length size, one horizontal and one vertical,
				 // forming an L bracket.
				 g.drawLine(x1, y1, size, x1, mSmallPieceHighlightPaint);
				 // upper right
				 g.drawLine(mSmallPieceHighlightRect.width()-adjustedStrokeWidth, y1, mSmallPieceHighlightRect.width()-adjustedStrokeWidth-size, x1, mSmallPieceHighlightPaint);
				 g.drawLine(mSmallPieceHighlightRect.width()-adjustedStrokeWidth, y1, mSmallPieceHighlightRect.width()-adjustedStrokeWidth, size, mSmallPieceHighlightPaint);
				 // lower right
				 g.drawLine(mSmallPieceHighlightRect.width()-adjustedStrokeWidth, mSmallPieceHighlightRect.height()-adjustedStrokeWidth, mSmallPieceHighlightRect.width()-adjustedStrokeWidth, mSmallPieceHighlightRect.height()-adjustedStrokeWidth-size, mSmallPieceHighlightPaint);
				 g.drawLine(mSmallPieceHighlightRect.width()-adjustedStrokeWidth, mSmallPieceHighlightRect.height()-adjustedStrokeWidth, mSmallPieceHighlightRect.width()-adjustedStrokeWidth-size, mSmallPieceHighlightRect.height()-adjustedStrokeWidth, mSmallPieceHighlightPaint);
				 // lower left
				 g.drawLine(x1, mSmallPieceHighlightRect.height()-adjustedStrokeWidth, size, mSmallPieceHighlightRect.height()-adjustedStrokeWidth, mSmallPieceHighlightPaint);
				 g.drawLine(x1, mSmallPieceHighlightRect.height()-adjustedStrokeWidth, x1, mSmallPieceHighlightRect.height()-adjustedStrokeWidth-size, mSmallPieceHighlightPaint);
				 
				// The highlight paint fills at alpha 32, so this adds a faint shaded box behind
				// the piece.
				g.drawRect(mSmallPieceHighlightRect, mSmallPieceHighlightPaint);
			}
				// Drawn at the padding offset so a small image sits centered in its enlarged
				// component.
				g.drawBitmap(getBitmap(), mImageOffset.x,
					mImageOffset.y, mBoardPiecePaint);


			// A town without a label asset returns null here and only the base image is shown.
			Bitmap labelOverlayImage = getLabelOverlayBitmap();
			if(labelOverlayImage != null) {
				g.drawBitmap(labelOverlayImage, mImageOffset.x,
						mImageOffset.y, mBoardPiecePaint);
			}


		}
		
		if (mLabel !=null && !locked) {
			drawLabel(g);
		}
	}
	
	public void drawLabel(Canvas g) 
	{
		drawLabel(g,mImageOffset.x, mImageOffset.y, false);
	}
	
	/**
	 * With forceSize false, text running past the right edge widens the component; e.g. text at x
	 * 80 measuring 60 px gives rightEdge 140, so a 112-wide piece becomes 140 wide.
	 */
	public void drawLabel(Canvas g, int xOffset, int yOffset, boolean forceSize) {
		if (mLabel != null) {
			MapActivity activity = (MapActivity) mContext;
			mLabelPaint.setColor(mLabelColor);
			if(activity.isLabelTextBold()) {
				mLabelPaint.setTypeface(Typeface.DEFAULT_BOLD );
			}
			// Scaled like the label point; resolutions 1 and 2 use a fixed size of 10.
			int textSize = Math.round(activity.getBaseTextSize() * activity.getScaleForResolution());
			
			if(ApplicationPanel.getResolution() == 1
					|| ApplicationPanel.getResolution() == 2) {
				textSize = 10;
			}

			mLabelPaint.setTextSize(textSize);
			mLabelPaint.setAntiAlias(true);
			int xL = mLabelPoint.x + xOffset;
			int yL = mLabelPoint.y + yOffset;
			int stringWidth = (int) mLabelPaint.measureText(mLabel);
			int rightEdge = xL + stringWidth;
			if( rightEdge > getWidth() && !forceSize) {
				setSize(rightEdge, getHeight());
				mSmallPieceHighlightRect  = new Rect(1,1,getWidth()-2, getHeight()-2); 
				invalidate();
			}
			g.drawText(mLabel, xL, yL, mLabelPaint);
		}
		
	}

	public boolean isDragging() {
		return MapPanel.isDragging(this);
	}

	public void unlock() {
		locked = false;
	}
	
	public void setColor(int color) {
		this.color = color;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * dragMouseStart is not updated while dragging, so each move offsets the piece by the
	 * pointer's full distance from the press point.
	 */
	public void mouseDragged(MotionEvent event) {
		if (!locked) {
			Point here = new Point((int)event.getX(), (int)event.getY());
			dragged((dragMouseStart.x - here.x), (dragMouseStart.y - here.y),
					here.x, here.y);
		}
	}

	/**
	 * Subtracting the start-minus-current delta moves the piece by the same amount the pointer
	 * moved.
	 */
	private void dragged(int deltaX, int deltaY, int fullX, int fullY) {
		if (!locked) {
			this.setLocation(getLocation().x - deltaX, getLocation().y
							- deltaY);
			dragPieceStart = getLocation();

		}
		// Auto-scroll uses the raw pointer position; the lock check then runs on every move, so a
		// piece can snap while still being dragged.
		mMapPanel.checkForAutoScroll(fullX, fullY);
		checkForLock();
	}

	/**
	 * Returns false for locked pieces so their touches are not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (locked){
			return false;
		}


		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Registering with MapPanel makes isDragging true for this piece, which enables the
			// small-piece highlight.
			mDragging = true;
			MapPanel.setPieceDragging(this);
			mousePressed(event);
			return true;
		case MotionEvent.ACTION_UP:
			return mouseReleased(event);
		case MotionEvent.ACTION_MOVE:
			// Moves without a preceding down on this piece are ignored, which also keeps
			// dragMouseStart from being read before it is set.
			if (mDragging) {
				mouseDragged(event);
			}
			return true;
		}

		return false;
	}

	public void mousePressed(MotionEvent event) {

        // bring the piece to the front
        Component parent = this.getParent();
        if(parent != null) {
            parent.remove(this);
            parent.add(this);
        }
        
		// Records where the piece and pointer were at press time; mouseDragged measures movement
		// from dragMouseStart.
		dragPieceStart = this.getLocation();

		dragMouseStart = new Point((int)event.getX(), (int)event.getY());

	}
	
	/**
	 * Locks the piece without a drag; getBitmap must run before setLocation so lockPoint already
	 * includes the padding offset.
	 */
	public void autoLock() {
		System.err.println("Autolocking " + this.getTownName() + " at + " + lockPoint);
		locked = true;
		// loads the image so the size and lock point are set up
		getBitmap();
		this.setLocation(lockPoint.x, lockPoint.y);

		// Painting happens while the piece still has its parent; it is removed only after the map
		// panel has registered the lock.
		paintImageOntoBackground();

		((MapActivity)mContext).mMapView.getMapPanel().lockPiece(this);
		Component parent = this.getParent();
		if (parent != null) {
			parent.remove(this);
		}

		this.invalidate();
	}
	
	public void cycleColor() {
		// Steps blue, green, pink, orange, yellow and back to blue; -1 becomes blue and any other
		// value is left as is.
		if (color == BLUE) setColor(GREEN);
		else if (color == GREEN) setColor(PINK);
		else if (color == PINK) setColor(ORANGE);
		else if (color == ORANGE) setColor(YELLOW);
		else if (color == YELLOW) setColor(BLUE);
		else if (color == -1) { 
			setColor(BLUE);
		}
		
		invalidate();
	}
	
	/**
	 * Emits a source-style line with the current position, e.g. addPiece("ghana",40,12,BLUE);
	 * unknown colors print Color.white.
	 */
	public String toString() {
		String colString = "Color.white";
		if (color == BLUE) colString = "BLUE";
		else if (color == GREEN) colString = "GREEN";
		else if (color == PINK) colString =  "PINK";
		else if (color == ORANGE) colString =  "ORANGE";
		else if (color == YELLOW) colString =  "YELLOW";
		else if (color == -1) {colString =  "Color.white";}

		return "addPiece(\"" + townName + "\"," + this.getLocation().x + "," + this.getLocation().y + "," + colString + ");";
	}
	
	/**
	 * Multiply matrix: white becomes (250,255,221) and black stays black.
	 */
	public static float[] BOARD_MATRIX = getMatrixFromRGB(250, 255, 221);
	
	/**
	 * 2014 piece filters tint by multiplication, so white areas take the listed color.
	 */
	public static float[] BLUE_MATRIX_2014 = getMatrixFromRGB(161, 153, 196);
	public static float[] PINK_MATRIX_2014 = getMatrixFromRGB(240, 155, 190);
	public static float[] GREEN_MATRIX_2014 = getMatrixFromRGB(124, 197, 161);
	public static float[] ORANGE_MATRIX_2014 = getMatrixFromRGB(243, 174, 0);
	public static float[] YELLOW_MATRIX_2014 = getMatrixFromRGB(255, 245, 0);

	/**
	 * Invert filters: white becomes the listed color and black becomes white.
	 */
	public static float[] LABEL_BLUE_MATRIX_2014 = getInvertMatrixFromRGB(161, 153, 196);
	public static float[] LABEL_PINK_MATRIX_2014 = getInvertMatrixFromRGB(240, 155, 190);
	public static float[] LABEL_GREEN_MATRIX_2014 = getInvertMatrixFromRGB(124, 197, 161);
	public static float[] LABEL_ORANGE_MATRIX_2014 = getInvertMatrixFromRGB(243, 174, 0);
	public static float[] LABEL_YELLOW_MATRIX_2014 = getInvertMatrixFromRGB(255, 245, 0);
	
	/**
	 * 2017 piece filters use the invert form, unlike the 2014 multiply form.
	 */
	public static float[] BLUE_MATRIX_2017 = getInvertMatrixFromRGB(104, 155, 146);
	public static float[] PINK_MATRIX_2017 = getInvertMatrixFromRGB(190, 82, 82);
	public static float[] GREEN_MATRIX_2017 = getInvertMatrixFromRGB(117, 175, 124);
	public static float[] ORANGE_MATRIX_2017 = getInvertMatrixFromRGB(245, 127, 34);
	public static float[] YELLOW_MATRIX_2017 = getInvertMatrixFromRGB(156, 99, 169);
	
	/**
	 * 2017 label filters add the color to every pixel, so black becomes the listed color and light
	 * pixels clamp toward white.
	 */
	public static float[] LABEL_BLUE_MATRIX_2017 = getGalleryMatrixFromRGB(104, 155, 146);
	public static float[] LABEL_PINK_MATRIX_2017 = getGalleryMatrixFromRGB(190, 82, 82);
	public static float[] LABEL_GREEN_MATRIX_2017 = getGalleryMatrixFromRGB(117, 175, 124);
	public static float[] LABEL_ORANGE_MATRIX_2017 = getGalleryMatrixFromRGB(245, 127, 34);
	public static float[] LABEL_YELLOW_MATRIX_2017 = getGalleryMatrixFromRGB(156, 99, 169);
	
	public static ColorMatrixColorFilter CMCF_BOARD = new ColorMatrixColorFilter(new ColorMatrix(BOARD_MATRIX));
	
	public static ColorMatrixColorFilter CMCF_BLUE_2014 = new ColorMatrixColorFilter(new ColorMatrix(BLUE_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_PINK_2014 = new ColorMatrixColorFilter(new ColorMatrix(PINK_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_GREEN_2014 = new ColorMatrixColorFilter(new ColorMatrix(GREEN_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_ORANGE_2014 = new ColorMatrixColorFilter(new ColorMatrix(ORANGE_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_YELLOW_2014 = new ColorMatrixColorFilter(new ColorMatrix(YELLOW_MATRIX_2014));
	
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_BLUE_2014 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_BLUE_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_PINK_2014 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_PINK_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_GREEN_2014 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_GREEN_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_ORANGE_2014 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_ORANGE_MATRIX_2014));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_YELLOW_2014 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_YELLOW_MATRIX_2014));
	
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_BLUE_2017 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_BLUE_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_PINK_2017 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_PINK_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_GREEN_2017 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_GREEN_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_ORANGE_2017 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_ORANGE_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_LABEL_OVERLAY_YELLOW_2017 = new ColorMatrixColorFilter(new ColorMatrix(LABEL_YELLOW_MATRIX_2017));
	
	public static ColorMatrixColorFilter CMCF_BLUE_2017 = new ColorMatrixColorFilter(new ColorMatrix(BLUE_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_PINK_2017 = new ColorMatrixColorFilter(new ColorMatrix(PINK_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_GREEN_2017 = new ColorMatrixColorFilter(new ColorMatrix(GREEN_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_ORANGE_2017 = new ColorMatrixColorFilter(new ColorMatrix(ORANGE_MATRIX_2017));
	public static ColorMatrixColorFilter CMCF_YELLOW_2017 = new ColorMatrixColorFilter(new ColorMatrix(YELLOW_MATRIX_2017));
	
	/**
	 * Every filter array uses the order blue, green, yellow, pink, orange, which is the index
	 * order getColorFilter and getLabelOverlayColorFilter expect.
	 */
	public static ColorFilter[] COLOR_FILTERS_2014 = { 
		CMCF_BLUE_2014, 
		CMCF_GREEN_2014,
		CMCF_YELLOW_2014, 
		CMCF_PINK_2014,
		CMCF_ORANGE_2014,
	};
	
	public static ColorFilter[] COLOR_FILTERS_2017 = { 
		CMCF_BLUE_2017, 
		CMCF_GREEN_2017, 
		CMCF_YELLOW_2017, 
		CMCF_PINK_2017,
		CMCF_ORANGE_2017
	};

	public static ColorFilter[] LABEL_COLOR_FILTERS_2014 = { 
		CMCF_LABEL_OVERLAY_BLUE_2014, 
		CMCF_LABEL_OVERLAY_GREEN_2014, 
		CMCF_LABEL_OVERLAY_YELLOW_2014, 
		CMCF_LABEL_OVERLAY_PINK_2014,
		CMCF_LABEL_OVERLAY_ORANGE_2014,
	};
	
	public static ColorFilter[] LABEL_COLOR_FILTERS_2017 = { 
		CMCF_LABEL_OVERLAY_BLUE_2017, 
		CMCF_LABEL_OVERLAY_GREEN_2017, 
		CMCF_LABEL_OVERLAY_YELLOW_2017, 
		CMCF_LABEL_OVERLAY_PINK_2017,
		CMCF_LABEL_OVERLAY_ORANGE_2017
	};
	
	private static final float[] INVERSION_MATRIX = {
			-1, 0, 0, 0, 255,
			0, -.5f, 0, 0, 255,
			0, 0, -1, 0, 255,
			0, 0, 0, 1, 0,
	};
	
	/**
	 * Maps the color constant to an index in the activity's current filter set, so the constant's
	 * value minus one is the index; unknown colors fall back to index 0.
	 */
	private ColorFilter getColorFilter() {
		ColorFilter[] filters = ((MapActivity)mContext).getColorSet();
		switch (this.color) {
		case BLUE:
			return filters[0];
		case GREEN:
			return filters[1];
		case YELLOW:
			return filters[2];
		case PINK:
			return filters[3];
		case ORANGE:
			return filters[4];
		default:
			return filters[0];
		}
	}
	
	
	/**
	 * Same mapping as getColorFilter, applied to the label overlay filter set.
	 */
	private ColorFilter getLabelOverlayColorFilter() {
		ColorFilter[] filters = ((MapActivity)mContext).getLabelOverlayColorSet();
		switch (this.color) {
		case BLUE:
			return filters[0];
		case GREEN:
			return filters[1];
		case YELLOW:
			return filters[2];
		case PINK:
			return filters[3];
		case ORANGE:
			return filters[4];
		default:
			return filters[0];
		}
	}
	
	
	/**
	 * Ends the drag: stops auto-scroll, clears the dragging piece, tries to lock at the drop
	 * point, then redraws the map view.
	 */
	public boolean mouseReleased(MotionEvent event) {
		if (locked) {
			return false;
		}
		mDragging = false;
		mMapPanel.cancelScrollTimer();
		
		MapPanel.setPieceDragging(null);
		
		System.err.println("Piece dropped at " + getLocation().x + ", " + getLocation().y);
		
		checkForLock();
		
		invalidatePanel();
		return true;
	}
	
	
	private void invalidatePanel() {
		((MapActivity)mContext).mMapView.invalidate();
	}

	/**
	 * Locks only when both offsets are strictly under the margin; e.g. margin 20, location
	 * (105,48) and lockPoint (100,60) give deltas 5 and -12, so the piece snaps.
	 */
	private void checkForLock() {
		int lockMargin = mMapPanel.getLockMargin();
		if (!locked) {
			Point testLocation = getLocation();
			int deltaX = testLocation.x - lockPoint.x;
			int deltaY = testLocation.y - lockPoint.y;
			
			if( Math.abs(deltaX) < lockMargin && Math.abs(deltaY) < lockMargin) {
				// Clears dragging first, then snaps and paints onto the background before the
				// panel records the lock, removes the piece and checks whether the puzzle is
				// complete.
				MapPanel.setPieceDragging(null);
				this.setLocation(lockPoint);
				locked = true;
				paintImageOntoBackground();
				// The cast means the parent must be a MapPanel at this point.
				MapPanel parent = (MapPanel) getParent();
				parent.lockPiece(this);
				parent.remove(this);
				parent.playLockSound();
				this.invalidate();
				parent.checkPuzzleComplete();
				if(parent != null) {
					parent.saveLockedPieces();
				}
			}
		}
	}

	/**
	 * Bakes the piece into the background bitmap at its unpadded spot using the piece's color
	 * filter, then recycles its bitmaps.
	 */
	private void paintImageOntoBackground() {
		 Bitmap originalImage = ((MapActivity)mContext).getPuzzleBackground();

		 // A Canvas on a bitmap requires that bitmap to be mutable.
		 Canvas canvas = new Canvas(originalImage);
		 Bitmap image = getBitmap();
		 
		 // Cache entries are removed before the bitmaps are recycled below, so no later lookup
		 // hands out a recycled bitmap.
		 removeFromCache("default", townName);
		 Bitmap labelImage = getLabelOverlayBitmap();
		 removeFromCache("label", townName);
		
		 ColorFilter colorFilter = this.getColorFilter();
		 mLockImageColorFilterPaint.setColorFilter(colorFilter);
		 
		 // draw the real image on the background
		 canvas.drawBitmap(image, lockPaintPoint.x, lockPaintPoint.y, mLockImageColorFilterPaint);
		
		 System.out.println(townName + "Overlay image is " + labelImage);
		 if(labelImage != null) {
			 // The overlay uses the label filter set, so labels can be colored differently from
			 // the piece body.
			 colorFilter = this.getLabelOverlayColorFilter();
			 mLockImageColorFilterPaint.setColorFilter(colorFilter);	 
			 canvas.drawBitmap(labelImage, lockPaintPoint.x, lockPaintPoint.y, mLockImageColorFilterPaint);
			 labelImage.recycle();
		 }
		 image.recycle();
	}

	/**
	 * Example: r = 255 keeps a channel unchanged, r = 0 zeroes it; the output is in * r/255.
	 */
	public static float[] getMatrixFromRGB(int r, int g, int b) {
		return new float[] {
				r/255F, 0, 0, 0, 0, 
				0, g/255F,  0, 0, 0,
				0, 0, b/255F, 0 ,0,
				0,0,0,1,0, 
		};	
		
	}
	/**
	 * Output is in * (c-255)/255 + 255; e.g. c = 161 maps 255 to 161 and 0 to 255.
	 */
	public static float[] getInvertMatrixFromRGB(int r, int g, int b) {
	return new float[] {
			(r-255F)/255F, 0, 0, 0, 255, 
			0, (g-255F)/255F,  0, 0, 255,
			0, 0, (b-255F)/255F, 0 ,255,
			0,0,0,1,0, 
	};	
		
	}

	/**
	 * Adds the color to each channel: black becomes exactly (r,g,b), brighter pixels clamp toward
	 * 255.
	 */
	public static float[] getGalleryMatrixFromRGB(int r, int g, int b) {
		return new float[] {
				1, 0, 0, 0, r, 
				0, 1,  0, 0, g,
				0, 0, 1, 0 ,b,
				0,0,0,1,0, 
		};	
	}
	
	/**
	 * Zeroes color and keeps 40% of alpha, turning an image into a translucent black silhouette.
	 */
	public static float[] getGhostMatrix() {
		return new float[] {
				0, 0, 0, 0, 0, 
				0, 0,  0, 0, 0,
				0, 0, 0, 0 ,0,
				0,0,0,.4f,0, 
		};
	}
	
	public String getTownName() {
		return townName;
	}

	/**
	 * Label coordinates are scaled by the resolution factor just like the lock point, e.g. 100 at
	 * scale 1.5 becomes 150.
	 */
	public void setLabel(String label, int x, int y) {
		mLabel = label;
		int adjustedX = Math.round(x * ((MapActivity)mContext).getScaleForResolution());
		int adjustedY = Math.round(y * ((MapActivity)mContext).getScaleForResolution());
		mLabelPoint = new Point(adjustedX, adjustedY);
		
	}

	/**
	 * Expects "town,x,y,color" or "town,x,y,color,label,labelX,labelY"; fields are trimmed and
	 * coordinates parsed as integers, so bad numbers throw NumberFormatException.
	 */
	public static PuzzlePiece createFromCSV(Context context, String pieceData) {
		// A label containing a comma changes the field count and no longer matches the seven-field
		// form.
		String[] args = pieceData.split(",");
		String townName = args[0].trim();
		int lockPointX = Integer.parseInt(args[1].trim());
		int lockPointY = Integer.parseInt(args[2].trim());
		String pieceColor = args[3].trim();
		if(args.length == 4) {
			return createPiece(context, townName, lockPointX, lockPointY, pieceColor);
		} else if (args.length == 7)
		{
			String label = args[4].trim();
			int labelX = Integer.parseInt(args[5].trim());
			int labelY = Integer.parseInt(args[6].trim());
			return createPiece(context, townName, lockPointX, lockPointY, pieceColor, label, labelX, labelY);
		}
		// Any field count other than 4 or 7 returns null when there are at least four fields.
		return null;
	}

	protected static PuzzlePiece createPiece(Context context, String townName, int lockPointX,
			int lockPointY, String pieceColor) {
		int color = getColorFromString(pieceColor);
		return createPiece(context, townName, lockPointX, lockPointY, color);
	}

	/**
	 * Matching ignores case; any unrecognized name falls back to pink.
	 */
	private static int getColorFromString(String pieceColor) {
		if (pieceColor.equalsIgnoreCase("orange")) {
			return PuzzlePiece.ORANGE;
		} else if (pieceColor.equalsIgnoreCase("green")) {
			return PuzzlePiece.GREEN;
		} else if (pieceColor.equalsIgnoreCase("blue")) {
			return PuzzlePiece.BLUE;
		} else if (pieceColor.equalsIgnoreCase("yellow")) {
			return PuzzlePiece.YELLOW;
		} else if (pieceColor.equalsIgnoreCase("pink")) {
			return PuzzlePiece.PINK;
		}

		return PuzzlePiece.PINK;
	}
	
	protected static PuzzlePiece createPiece(Context context, String townName, int lockPointX,
			int lockPointY, String pieceColor, String label, int labelX, int labelY) {
		int color = getColorFromString(pieceColor);
		return createPiece(context, townName, lockPointX, lockPointY, color, label, labelX, labelY);
	}

	/**
	 * Builds the plain piece first, then scales and attaches the label.
	 */
	protected static PuzzlePiece createPiece(Context context, String townName, int lockPointX,
			int lockPointY, int pieceColor, String label, int labelX, int labelY) {
		PuzzlePiece piece = createPiece(context, townName, lockPointX, lockPointY, pieceColor);
		piece.setLabel(label, labelX, labelY);
		return piece;
	}


	/**
	 * Converts the raw lock point to screen pixels with rounding, e.g. 101 at scale 1.5 gives
	 * 151.5, rounded to 152.
	 */
	protected static PuzzlePiece createPiece(Context context, String townName, int lockPointX,
			int lockPointY, int pieceColor) {
		float scaleForRes = ((MapActivity)context).getScaleForResolution();
		int adjustedX = Math.round(lockPointX * scaleForRes);
		int adjustedY = Math.round(lockPointY * scaleForRes);
		Point lockPoint = new Point(adjustedX, adjustedY);
		return new PuzzlePiece(context, townName, lockPoint, pieceColor);
	}

}
