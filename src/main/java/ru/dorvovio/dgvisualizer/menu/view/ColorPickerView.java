/*
 * Draws a color picker on a SurfaceView: a hue ring and, inside it, a square whose vertical
 * position sets saturation and whose horizontal position sets value. Ring, square and their
 * markers share one HSV array, color. Touches write into it, every redraw reads it, and each touch
 * change is reported to an optional listener as an opaque ARGB int. The layout depends on the
 * surface size, so surfaceChanged sets the center, updates the ring and then the square, and
 * redraws. Touch handling is installed only once the surface is created.
 */
package ru.dorvovio.dgvisualizer.menu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class ColorPickerView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Hue ring drawn as one thick stroked circle; min_radius and max_radius bound the touchable
	 * band.
	 */
	private class Ring {
		private final Paint paint;
		private final int[] paint_colors;
		private float radius;
		private float min_radius;
		private float max_radius;
		
		public Ring() {
			paint = create_paint();
			paint.setStyle(Paint.Style.STROKE);
			
			// Seven stops with red at both ends, so the sweep wraps without a seam; with null
			// positions they are spread evenly, 60 degrees apart, matching HSV hue.
			paint_colors = new int[] {
					0xffff0000,
					0xffffff00,
					0xff00ff00,
					0xff00ffff,
					0xff0000ff,
					0xffff00ff,
					0xffff0000,
			};
			
			// The marker showing the current hue on the ring.
			selection = new Selection();
		}
		
		/**
		 * r is the smaller half-dimension so the ring fits. The stroke is a quarter of r and is
		 * centered at r - w/2, so it spans min_radius to max_radius. For example, a 400x600
		 * surface gives r=200, w=50, a radius of 175 and a band from 150 to 200.
		 */
		public void update() {
			float r = Math.min(x_center, y_center);
			float w = 0.25f * r;
			
			radius = r - w * 0.5f;
			min_radius = r - w;
			max_radius = r;
			
			paint.setStrokeWidth(w);
			
			Shader s = new SweepGradient(x_center, y_center, paint_colors, null);
			paint.setShader(s);
		}
		
		public boolean is_hit(float x, float y) {
			float r = (float) Math.sqrt(Math.pow(x - x_center, 2) + Math.pow(y - y_center, 2));
			return r >= min_radius && r <= max_radius;
		}
		
		public void set_color(float x, float y) {
			// atan only covers -90..90. Points left of center get 180 added, and points right of
			// and above center get 360 added. For example, dx=10 and dy=-10 gives -45 and then
			// 315. The modulo maps 360 back to 0.
			float p = (float) Math.toDegrees(Math.atan((y - y_center) / (x - x_center)));
			if (x < x_center) {
				p += 180;
			} else if (y < y_center) {
				p += 360;
			}
			ColorPickerView.this.color[0] = p % 360;
		}
		
		public void draw_(Canvas canvas) {
			canvas.drawCircle(x_center, y_center, radius, paint);
			
			selection.draw_(canvas);
		}
		
		public float get_min_radius() {
			return min_radius;
		}
		
		private class Selection {
			private final Paint paint;
			
			public Selection() {
				paint = create_paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(dp2px(4));
				paint.setColor(0xff000000);
			}
			
			public void draw_(Canvas canvas) {
				// Draws a radial line across the band at the hue angle, using the same
				// clockwise-on-screen convention as set_color and the sweep gradient.
				double a = Math.toRadians(ColorPickerView.this.color[0]);
				
				float cos_a = (float) Math.cos(a);
				float sin_a = (float) Math.sin(a);
				
				float x1 = x_center + min_radius * cos_a;
				float y1 = y_center + min_radius * sin_a;
				float x2 = x_center + max_radius * cos_a;
				float y2 = y_center + max_radius * sin_a;
				
				canvas.drawLine(x1, y1, x2, y2, paint);
			}
		}
		private final Selection selection;
	}
	
	/**
	 * Common paint setup for every part of the picker.
	 */
	private static Paint create_paint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
		p.setFilterBitmap(true);
		return p;
	}
	
	private class Square {
		private final Rect square;
		private final Paint paint;
		private final Selection selection;
		private LinearGradient gradient_v;
		private final float[] main_color;
		
		public Square() {
			square = new Rect();
			
			paint = create_paint();
			paint.setStyle(Paint.Style.FILL);
			
			// Full saturation and value, so only the hue taken in draw_ changes this color.
			main_color = new float[] {0, 1, 1};
			
			selection = new Selection();
		}
		
		public void update() {
			// The half-side is 0.6 of the ring's inner radius, below 1/sqrt(2), so the corners
			// stay inside the ring; an inner radius of 150 gives a 180 px square. The horizontal
			// black-to-transparent gradient is hue-independent, so it is rebuilt only here.
			float h = 0.6f * ring.get_min_radius();
			
			square.left = (int) (x_center - h);
			square.top = (int) (y_center - h);
			square.right = (int) (x_center + h);
			square.bottom = (int) (y_center + h);
			
			gradient_v = new LinearGradient(square.left, square.top,
					square.right, square.top, 0xff000000, 0x00000000, Shader.TileMode.CLAMP);
		}
		
		public boolean is_hit(float x, float y) {
			return x >= square.left && x <= square.right &&
					y >= square.top && y <= square.bottom;
		}
		
		public void set_color(float x, float y) {
			// Both axes are divided by the height because the area is square. They are clamped to
			// 0..1 because a drag that started inside keeps editing outside it; for example,
			// top=100, h=200 and y=150 give saturation 0.25.
			float h = square.bottom - square.top;
			float v_yn = Math.max(Math.min((y - square.top) / h, 1), 0);
			float s_xn = Math.max(Math.min((x - square.left) / h, 1), 0);
			ColorPickerView.this.color[1] = v_yn;
			ColorPickerView.this.color[2] = s_xn;
		}
		
		public void draw_(Canvas canvas) {
			main_color[0] = ColorPickerView.this.color[0];
			int main_color_int = Color.HSVToColor(main_color);
			
			// Rebuilt on every draw because the hue changes: white at the top down to the pure hue
			// at the bottom. The black gradient is composed over it, darkening toward the left.
			LinearGradient gradient_h = new LinearGradient(square.left, square.top,
					square.left, square.bottom, 0xffffffff, main_color_int, Shader.TileMode.CLAMP);
			
			Shader s = new ComposeShader(gradient_h, gradient_v, PorterDuff.Mode.SRC_OVER);
			paint.setShader(s);
			
			canvas.drawRect(square, paint);
			
			selection.draw_(canvas);
		}
		
		private class Selection {
			private final float radius_in;
			private final float radius_out;
			private final Paint paint_fill;
			private final Paint paint_stroke_in;
			private final Paint paint_stroke_out;
			
			public Selection() {
				float stroke_width = dp2px(1);
				
				paint_fill = create_paint();
				paint_fill.setStyle(Paint.Style.FILL);
				
				paint_stroke_in = create_paint();
				paint_stroke_in.setStyle(Paint.Style.STROKE);
				paint_stroke_in.setStrokeWidth(stroke_width);
				paint_stroke_in.setColor(0xffffffff);
				
				paint_stroke_out = create_paint();
				paint_stroke_out.setStyle(Paint.Style.STROKE);
				paint_stroke_out.setStrokeWidth(stroke_width);
				paint_stroke_out.setColor(0xff000000);
				
				radius_in = dp2px(8);
				radius_out = radius_in + stroke_width;
			}
			
			public void draw_(Canvas canvas) {
				// The inverse of set_color: x comes from value and y from saturation. The white
				// inner stroke and black outer stroke keep the marker visible on both light and
				// dark areas.
				paint_fill.setColor(Color.HSVToColor(ColorPickerView.this.color));
				
				float w = square.bottom - square.top;
				float x = w * ColorPickerView.this.color[2] + square.left;
				float y = w * ColorPickerView.this.color[1] + square.top;
				
				canvas.drawCircle(x, y, radius_in, paint_fill);
				canvas.drawCircle(x, y, radius_in, paint_stroke_in);
				canvas.drawCircle(x, y, radius_out, paint_stroke_out);
			}
		}
	}
	
	private Ring ring;
	private Square square;
	
	private enum Area {
		OTHER,
		RING,
		SQUARE,
	}
	
	private float x_center;
	private float y_center;
	private Area area = Area.OTHER;
	
	private ColorPickerView(Context context) {
		super(context);
	}
	
	public ColorPickerView(Context context, int color_initial) {
		super(context);
		// HSVToColor always returns full alpha, so any alpha in color_initial is lost.
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().addCallback(this);
		
		this.color = new float[3];
		Color.RGBToHSV(Color.red(color_initial), Color.green(color_initial), Color.blue(color_initial), this.color);
		
		ring = new Ring();
		square = new Square();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// On down, the area is chosen by hit test, ring first. Moves keep editing that area even
		// after leaving it, and up ends the drag. Returning true keeps the move and up events
		// coming.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (ring.is_hit(x, y)) {
						area = Area.RING;
						ring.set_color(x, y);
						draw_();
						notify_listener();
					} else if (square.is_hit(x, y)){
						area = Area.SQUARE;
						square.set_color(x, y);
						draw_();
						notify_listener();
					} else {
						area = Area.OTHER;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (area == Area.RING) {
						ring.set_color(x, y);
						draw_();
						notify_listener();
					} else if (area == Area.SQUARE){
						square.set_color(x, y);
						draw_();
						notify_listener();
					}
					break;
					
				case MotionEvent.ACTION_UP:
					area = Area.OTHER;
					break;
					
				default:
					break;
				}
	            
	            return true;
	        }
		});
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		x_center = width * 0.5f;
		y_center = height * 0.5f;
		
		// The ring must be updated first, because the square's size comes from the ring's
		// min_radius.
		ring.update();
		square.update();
		
		draw_();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	private void draw_() {
		SurfaceHolder holder = getHolder();
		Canvas canvas = null;
		try {
			// retry while the surface exists until it hands out a canvas; surfaceChanged draws again
			while (holder.getSurface().isValid()) {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// Gray background, then the ring, then the square, so the square's marker is
					// drawn last.
					canvas.drawColor(0xff808080);
					
					ring.draw_(canvas);
					square.draw_(canvas);
					
					return;
				}
			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	private float dp2px(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return density * dp;
	}
	
	/**
	 * HSV triple: hue in degrees 0..360, then saturation and value in 0..1.
	 */
	private float[] color;
	
	private void notify_listener() {
		if (on_color_pick_listener != null) {
			// Converted to an opaque ARGB int on each touch-driven change.
			on_color_pick_listener.on_color_pick(Color.HSVToColor(color));
		}
	}
	
    public interface OnColorPickListener {
        void on_color_pick(int color);
    }
	private OnColorPickListener on_color_pick_listener;

	public void set_listener(OnColorPickListener listener) {
		this.on_color_pick_listener = listener;
	}
	
	public void set_color(int color_initial) {
		// Overwrites the shared HSV in place and redraws without notifying the listener; before
		// the surface exists, draw_ does nothing.
		Color.RGBToHSV(Color.red(color_initial), Color.green(color_initial), Color.blue(color_initial), this.color);
		draw_();
	}
}
