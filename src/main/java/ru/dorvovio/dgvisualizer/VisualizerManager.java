/*
 * Drives a bar-spectrum visualizer: build picks an OpenGL or surface view and a data source from
 * AppSettings, init_sprites lays out the bar rectangles, and a view thread repeatedly asks the
 * view to draw while render_frame turns band amplitudes into rectangle heights. With amplitude
 * averaging on, a second thread pushes raw samples into a circular buffer that get_data averages
 * under a shared lock. init_sprites must run before the view thread starts, because
 * init_parameters and render_frame read the band count, flags and sprite arrays it sets. When the
 * activity is disabled, bars fall to rest before the loop ends.
 */
package ru.dorvovio.dgvisualizer;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import java.util.Arrays;

import ru.dorvovio.dgvisualizer.infra.CircularBufferDoubleArray;
import ru.dorvovio.dgvisualizer.infra.CircularBufferIntArray;
import ru.dorvovio.dgvisualizer.settings.AppSettings;
import ru.dorvovio.dgvisualizer.visualizer_data.VisualizerDataInterface;
import ru.dorvovio.dgvisualizer.visualizer_data.VisualizerDataInternal;
import ru.dorvovio.dgvisualizer.visualizer_view.VisualizerViewInterface;
import ru.dorvovio.dgvisualizer.visualizer_view.VisualizerViewOpenGL;
import ru.dorvovio.dgvisualizer.visualizer_view.VisualizerViewSurface;

/**
 * Класс управления визуализацией<br>
 * Создаёт разные объекты и потоки, отвечающие за разные части визуализации и собирает результат воедино<br>
 * Визуализация может быть сделана разными методами, согласно настройкам пользователя
 */

public class VisualizerManager {
    /**
     * Number of raw samples per band kept for averaging.
     */
    private static final int DATA_STORAGE_BUFF_SIZE = 50;

    // Индекс 0 - промежутки между полосами
    private static final int SPRITE_TYPE_EMPTY = 1;
    private static final int SPRITE_TYPE_FILL  = 2;
    private static final int SPRITE_TYPE_MAX   = 3;
    private static final int SPRITE_TYPE_MEAN  = 4;
    private static final int HORIZONTAL_MEASURE_HEIGHT = 4;
    /**
     * Static, so it is shared by every manager instance; it guards data_data and the data source
     * between the data thread and get_data.
     */
    private static final Object LOCK = new Object();
    private Context context;
    private VisualizerActivityInterface activity;
    private VisualizerViewInterface visualizer_view;

    /**
     * Indexed by sprite type; each row is drawn in the matching colour from get_colors, and the
     * row length matches get_number_of_rectangles.
     */
    private Rect[][] sprites;
    /**
     * Maximum drop of a bar per frame, in amplitude units.
     */
    private double fall;
    private double amplitude_max;
    private double[] data;
    /**
     * Displayed (smoothed) amplitude per band, while data holds the newest input.
     */
    private double[] last;
    /**
     * True when every rectangle drawn in the last frame was at rest; lets a fade-out end.
     */
    private boolean empty;
    /**
     * False once the activity is disabled: new data is no longer fetched and bars only fall.
     */
    private boolean is_render_frame_normal_mode;
    private boolean front_smoothing_enable;
    private double front_smoothing_rise;
    private double front_smoothing_fall;
    private int view_height;
    private long delay;
    private boolean amplitude_averaging;
    private CircularBufferDoubleArray data_data;
    private int band_num;
    private boolean band_max_enabled;
    private boolean band_mean_enabled;
    /**
     * Per-band history of bar tops, used for the mean and peak markers.
     */
    private CircularBufferIntArray band_values;

    private VisualizerDataInterface visualizer_data;

    private Thread view_loop_thread;
    private Thread data_loop_thread;

    public VisualizerManager(VisualizerActivityInterface activity) {
        this.activity = activity;
        context = (Context) activity;
    }

    /**
     * The view is attached before the data source exists, so draws that reach the manager early
     * must not need visualizer_data.
     */
    public void build() {
        if(AppSettings.OPENGL_RENDERER.get_value()) {
            visualizer_view = new VisualizerViewOpenGL(context, this);
        } else {
            visualizer_view = new VisualizerViewSurface(context, this);
        }
        activity.attach_visualizer_view((View) visualizer_view);
        visualizer_data = new VisualizerDataInternal(
                AppSettings.AMPLITUDE_LINEAR.get_value(),
                AppSettings.NOISE_REDUCTION.get_value(),
                AppSettings.BAND_NUM.get_value()
        );
    }
    
    /**
     * Only rebuilds after a first build, since visualizer_view stays null until then.
     */
    public void rebuild() {
        if(visualizer_view != null) {
            build();
        }
    }

    /**
     * Restarting always stops any running view thread first, so at most one ViewLoop runs.
     */
    public void start_visualization() {
        if(!activity.is_enabled()) {
            return;
        }
        abort_visualization();
        view_loop_thread = new Thread(new ViewLoop());
        view_loop_thread.start();
    }

    /**
     * join is retried after any exception until the thread has really ended; the loop's own exit
     * also stops the data thread.
     */
    public void abort_visualization() {
        if(view_loop_thread != null && view_loop_thread.isAlive()) {
            view_loop_thread.interrupt();
            while(true) {
                try {
                    view_loop_thread.join();
                    break;
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Example: width 100, 4 bands, gap 2 leaves 90 pixels, so bands are 22 wide with remainder 2;
     * the first two get 23, giving fills 2-25, 27-50, 52-74, 76-98 and a final gap 98-100.
     */
    public void init_sprites(int view_height, int view_width) {
        this.view_height = view_height;
        int space_width = AppSettings.BAND_DELIMITER.get_value();
        amplitude_averaging = AppSettings.AMPLITUDE_AVERAGING.get_value();
        band_num = AppSettings.BAND_NUM.get_value();
        band_max_enabled = AppSettings.BAND_VALUE_MAX.get_value();
        band_mean_enabled = AppSettings.BAND_VALUE_MEAN.get_value();
        Rect[] space = new Rect[band_num+1];
        Rect[] empty = new Rect[band_num];
        Rect[] fill = new Rect[band_num];
        // Integer division; the remainder is spread one pixel at a time over the leftmost bands.
        int band_width = (view_width - ((band_num+1)*space_width)) / (band_num);
        int band_width_remainder = (view_width - ((band_num+1)*space_width)) % (band_num);
        for(int band_index=0; band_index<band_num; ++band_index) {
            fill[band_index] = new Rect();
            // Each fill starts one gap after the previous fill, or after the first gap.
            fill[band_index].left = ( band_index != 0?fill[band_index-1].right:0 ) + space_width;
            fill[band_index].right = fill[band_index].left + band_width;
            if(band_width_remainder > 0) {
                fill[band_index].right += 1;
                --band_width_remainder;
            }
            // Fill starts with zero height at the bottom; render_frame moves its top.
            fill[band_index].top = view_height;
            fill[band_index].bottom = view_height;

            space[band_index] = new Rect();
            space[band_index].left = fill[band_index].left - space_width;
            space[band_index].right = fill[band_index].left;
            space[band_index].top = 0;
            space[band_index].bottom = view_height;

            empty[band_index] = new Rect();
            empty[band_index].left = fill[band_index].left;
            empty[band_index].right = fill[band_index].right;
            empty[band_index].top = 0;
            empty[band_index].bottom = view_height;
        }
        // The extra gap to the right of the last band, which is why space has band_num+1 entries.
        space[band_num] = new Rect();
        space[band_num].left = view_width - space_width;
        space[band_num].right = view_width;
        space[band_num].top = 0;
        space[band_num].bottom = view_height;

        // Stays null when its marker is disabled; render_frame reads these rows only when the
        // matching flag is set.
        Rect[] max = null;
        Rect[] mean = null;
        if(band_max_enabled) {
            max = new Rect[band_num];
            for(int band_index=0; band_index<band_num; ++band_index) {
                max[band_index] = new Rect();
                // Only the horizontal span is fixed here; top and bottom are set each frame.
                max[band_index].left = fill[band_index].left;
                max[band_index].right = fill[band_index].right;
            }
        }
        if(band_mean_enabled) {
            mean = new Rect[band_num];
            for(int band_index=0; band_index<band_num; ++band_index) {
                mean[band_index] = new Rect();
                mean[band_index].left = fill[band_index].left;
                mean[band_index].right = fill[band_index].right;
            }
        }

        // Последовательность типов спрайтов должна совпадать с последовательностью цветов и количества спрайтов
        Rect[][] result = new Rect[SPRITE_TYPE_MEAN + 1][];
        result[0] = space;
        result[SPRITE_TYPE_EMPTY] = empty;
        result[SPRITE_TYPE_FILL] = fill;
        result[SPRITE_TYPE_MAX] = max;
        result[SPRITE_TYPE_MEAN] = mean;
        sprites = result;
    }

    public int[] get_colors() {
        int[] colors = new int[SPRITE_TYPE_MEAN + 1];
        colors[0] = AppSettings.COLOR_SPACE.get_value().get_value();
        colors[SPRITE_TYPE_EMPTY]   = AppSettings.COLOR_EMPTY.get_value().get_value();
        colors[SPRITE_TYPE_FILL]  = AppSettings.COLOR_FILL.get_value().get_value();
        colors[SPRITE_TYPE_MAX]  = AppSettings.COLOR_MAX.get_value().get_value();
        colors[SPRITE_TYPE_MEAN] = AppSettings.COLOR_MEAN.get_value().get_value();
        return colors;
    }

    public int[] get_number_of_rectangles() {
        int[] number_of_rectangles = new int[SPRITE_TYPE_MEAN + 1];
        number_of_rectangles[0] = band_num + 1;
        number_of_rectangles[SPRITE_TYPE_EMPTY] = band_num;
        number_of_rectangles[SPRITE_TYPE_FILL] = band_num;
        number_of_rectangles[SPRITE_TYPE_MAX] = band_max_enabled?band_num:0;
        number_of_rectangles[SPRITE_TYPE_MEAN] = band_mean_enabled ?band_num :0;
        return number_of_rectangles;
    }

    public Rect[][] render_background() {
        return sprites;
    }

    /**
     * A smaller y means a taller bar, so every height below is a top coordinate measured from
     * view_height downwards.
     */
    public Rect[][] render_frame() {
        if(is_render_frame_normal_mode) {
            get_data(data);
        }
        // Assumed empty until some rectangle is found above its rest position.
        empty = true;
        Rect[] fill = sprites[SPRITE_TYPE_FILL];
        Rect[] empty_rects = sprites[SPRITE_TYPE_EMPTY];
        Rect[] mean = sprites[SPRITE_TYPE_MEAN];
        Rect[] max = sprites[SPRITE_TYPE_MAX];
        for(int band_index=0; band_index<band_num; ++band_index) {
            if(front_smoothing_enable) {
                // Инерционное сглаживание
                if(data[band_index] >= last[band_index]) {
                    // Rising closes part of the gap each frame; smoothing level 50 gives divisors
                    // 1.5 up and 3 down, so a rise covers two thirds of the gap and a small fall
                    // one third.
                    last[band_index] += (data[band_index] - last[band_index]) / front_smoothing_rise;
                } else if(data[band_index] < last[band_index] - fall){
                    // A drop larger than fall is capped at fall per frame.
                    last[band_index] -= fall;
                } else {
                    last[band_index] -= (last[band_index] - data[band_index]) / front_smoothing_fall;
                }
            } else {
                // Без сглаживания
                last[band_index] = Math.max(data[band_index], last[band_index] - fall);
            }
            // Example: height 200 and last at a quarter of amplitude_max gives bottom 150; zero
            // amplitude gives 200, the rest position.
            int bottom = (int) (view_height * (1 - (last[band_index] / amplitude_max)));
            if(bottom != view_height) empty = false;
            empty_rects[band_index].bottom = bottom;
            fill[band_index].top = bottom;
            if(band_mean_enabled || band_max_enabled) {
                band_values.set(band_index, bottom);
                if(band_mean_enabled) {
                    // The mean marker spans from the mean top down to the current top and has zero
                    // height when the bar is already above the mean.
                    int mean_value = band_values.get_average(band_index);
                    mean[band_index].top = Math.min(bottom, mean_value);
                    mean[band_index].bottom = bottom;
                    empty_rects[band_index].bottom = Math.min(bottom, mean_value);
                    if(mean_value != view_height) {
                        empty = false;
                    }
                }
                if(band_max_enabled) {
                    // get_min is the smallest top, i.e. the highest recent bar; it is clamped so
                    // the 4-pixel marker stays inside the view.
                    int max_value = Math.min(band_values.get_min(band_index), view_height - HORIZONTAL_MEASURE_HEIGHT);
                    max[band_index].top = max_value;
                    max[band_index].bottom = max[band_index].top + HORIZONTAL_MEASURE_HEIGHT;
                    if(max_value != view_height - HORIZONTAL_MEASURE_HEIGHT) {
                        empty = false;
                    }
                }
            }
        }
        if(band_mean_enabled || band_max_enabled) {
            // Advances the history once per frame, after all bands wrote into the current slot.
            band_values.next();
        }
        return sprites;
    }

    public void start_data_thread() {
        if(!amplitude_averaging) {
            visualizer_data.enable();
            return;
        }
        // Averaging pushes samples from its own thread, so the previous one is stopped before the
        // buffer is replaced. Stopping disables the source, so it is enabled after that.
        stop_data_thread();
        visualizer_data.enable();
        data_data = new CircularBufferDoubleArray(DATA_STORAGE_BUFF_SIZE, band_num);
        data_loop_thread = new Thread(new DataLoop());
        data_loop_thread.start();
    }

    /**
     * Always disables the data source, even when no thread was running.
     */
    public void stop_data_thread() {
        if(data_loop_thread != null && data_loop_thread.isAlive()) {
            data_loop_thread.interrupt();
            while(true) {
                try {
                    data_loop_thread.join();
                    break;
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        visualizer_data.disable();
    }

    /**
     * When averaging is on and pop_average reports false, data keeps its previous contents; a null
     * sample zeroes all bands.
     */
    public void get_data(double[] data) {
        synchronized (LOCK) {
            if (amplitude_averaging && !data_data.pop_average(data)) {
                return;
            }
            double[] current_data = visualizer_data.get_current_data();
            if (current_data != null) {
                // Copies band_num values, so the source array must have at least that many.
                System.arraycopy(current_data, 0, data, 0, band_num);
            } else {
                Arrays.fill(data, 0);
            }
        }
    }

    /**
     * Reads band_num and the marker flags set by init_sprites, so init_sprites must have run
     * first.
     */
    private void init_parameters() {
        final int front_smoothing_level = AppSettings.FRONT_SMOOTHING.get_value();
        final int visualization_frame_rate = AppSettings.SPEED_UPDATE.get_value();
        // Frame period in milliseconds; rate 50 gives 20.
        delay = 1000/visualization_frame_rate;
        amplitude_max = visualizer_data.get_max_amplitude();
        // Example: max 100, rate 50, fall speed 100 gives 2 per frame, so a full bar drops in 50
        // frames, one second.
        fall = amplitude_max/visualization_frame_rate * AppSettings.SPEED_FALL.get_value()/100;
        front_smoothing_enable = front_smoothing_level != 0;
        front_smoothing_rise = (100+front_smoothing_level)/100d;
        front_smoothing_fall = 2*(100+front_smoothing_level)/100d;

        data = new double[band_num];
        last = new double[band_num];
        empty = false;
        is_render_frame_normal_mode = true;
        if(band_max_enabled || band_mean_enabled) {
            // Holds one entry per frame for frame_rate frames, about one second of history at the
            // target rate.
            band_values = new CircularBufferIntArray(visualization_frame_rate, band_num);
        }
    }

    private boolean is_visualizer_stopped() {
        // Thread.interrupted clears the interrupt flag, so a stop request is seen once here.
        if(Thread.interrupted() || activity.is_sleeping()) {
            return true;
        }
        if(!activity.is_enabled()) {
            // Disabled and fully at rest: the fade-out is finished.
            if(empty) {
                return true;
            }
            // First disabled frame: input is zeroed so bars fall, and a zero fall speed is raised
            // to amplitude_max so they still reach rest in one frame.
            if(is_render_frame_normal_mode) {
                is_render_frame_normal_mode = false;
                Arrays.fill(data, 0);
                if(fall == 0) {
                    fall = amplitude_max;
                }
            }
        }
        return false;
    }

    private class ViewLoop implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("_ViewLoop_");
            init_parameters();
            start_data_thread();
            while(!is_visualizer_stopped()) {
                long finish_time = System.currentTimeMillis() + delay;
                // When draw_frame returns false the thread sleeps out the rest of the frame
                // period; when it returns true the next frame starts at once.
                if(!visualizer_view.draw_frame()) {
                    try {
                        Thread.sleep(Math.max(finish_time - System.currentTimeMillis(), 0));
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the loop, still reaching stop_data_thread
                        // below.
                        break;
                    }
                }
            }
            // The data thread is tied to the view thread's lifetime.
            stop_data_thread();
        }
    }

    private class DataLoop implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("_DataLoop_");
            while(!Thread.interrupted()) {
                double[] current_data;
                synchronized (LOCK) {
                    current_data = visualizer_data.get_current_data();
                    if (current_data != null) {
                        // Sampling about every millisecond fills the buffer far faster than frames
                        // read it, so get_data averages over recent samples.
                        data_data.push(current_data);
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
}
