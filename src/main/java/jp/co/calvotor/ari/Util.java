/*
 * Collects static helpers shared by the app: the main activity, an overlay layout and a
 * main-thread Handler that Keyboard relies on, plus link opening, toasts, text rasterising, file
 * input and output under the app's data directory, and a buffered log on external storage.
 * initMainActivity has to run first, since most helpers dereference the stored activity. The
 * Handler is built when the class loads, so the class must first be touched on a thread that has a
 * Looper. The log counters and buffer are shared static state, advanced by WriteStringToSDCard and
 * reset by deleteLogFileOfSDCard.
 */
package jp.co.calvotor.ari;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sega.sdk.agent.SGAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.Vector;

public class Util {
	static private Activity mMainActivity = null;				// Mainアクティビティ
	static private RelativeLayout mLayout = null;					// メインレイアウト
	/**
	 * Handler() binds to the Looper of the thread that loads Util and throws if that thread has
	 * none, and all posted work runs on that thread.
	 */
	static private final Handler mHandler = new Handler();
	/**
	 * Holds the buffer most recently returned by MakeBitmapFont.
	 */
	static private ByteBuffer mBitMapBuff = null;								// フォントビットマップバッファ
	
	private static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
    /**
     * Opens the link in another activity with CLEAR_TOP set on the intent; needs mMainActivity.
     */
    public static void OpenURL(String in_url){
        Intent net = new Intent( Intent.ACTION_VIEW, Uri.parse(in_url) );
        net.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mMainActivity.startActivity(net);
    }
    
    public static void visit_PrivacyPolicy()
    {
    	Log.v("SYS","visit_PrivacyPolicy()");
    	String url = "http://www.publisher.example/mprivacy";
    	// Chooses the Japanese-language page when the default locale's language matches that of
    	// Locale.JAPAN.
    	if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())){
            url = "http://jp.publisher.example/privacypolicy/";
        }
    		
    	OpenURL(url);
    }
    
    public static void visit_MoreGames()
    {
    	Log.v("SYS","visit_MoreGames()");

        // The spawned thread only posts to the main handler, so showMoreGames runs on the main
        // thread.
        new Thread(new Runnable() {
	        public void run() {
	            Util.getMainHandler().post(
	                    new Runnable() {
	                   	 public void run() {
	       			        SGAgent.showMoreGames(Util.getMainActivity());
	                     }
	                    });
	        }
	    }, "VTC_MG").start();
    }
    
    /**
     * Exact, case-sensitive match of Build.MODEL against six model strings.
     */
    public static boolean isPhoneDeviceOfXperia()    
    {
        final String infoMod = Build.MODEL;
        if( "SO-01D".equals(infoMod) || "R800i".equals(infoMod)
        		|| "R800a".equals(infoMod) || "R800x".equals(infoMod) 
        		|| "R800at".equals(infoMod) || "Z1i".equals(infoMod))
        {
            return true;
        }   
        return false;
    }
    
    public static void toast(final String info, final int duration)     
    {
    	// Null text shows nothing; otherwise the toast is built on the UI thread, so any thread
    	// may call this.
    	if(info==null)return;
        Util.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run(){
                Toast.makeText(Util.getMainActivity(), info, duration).show();
            }
        });
    }

	/**
	 * Draws in_code in opaque white with antialiasing and returns its alpha mask. Layout,
	 * little-endian: int width, int height, then width*height bytes row by row. Example: width 10
	 * and height 12 give 8 + 120 = 128 bytes, and pixel (3,2) sits at 8 + 2*10 + 3 = 31. All
	 * writes use absolute indices, so the position stays 0.
	 */
	public static ByteBuffer MakeBitmapFont( String in_font_name,   int in_font_size, String in_code )
	{
		int index = 0;
		
		// 位図フォント作成------------------------------------
		Paint paint = new Paint();
		paint.setTextSize( in_font_size );
		paint.setARGB( 255, 255, 255, 255 );
		paint.setAntiAlias( true );

		Paint.FontMetrics font = paint.getFontMetrics();
		int width  = (int)paint.measureText( in_code );
		// Height spans the font from top to bottom, rounded to nearest; the width above is
		// truncated.
		int height = (int)( Math.abs(font.top) + Math.abs(font.bottom) + 0.5f );
		// One extra pixel each way keeps the bitmap size non-zero when in_code is empty, since
		// createBitmap rejects zero; that extra row and column are not copied.
		Bitmap bmp = Bitmap.createBitmap( width + 1, height + 1, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas(bmp);
		// The baseline sits at |ascent| so glyph tops fall inside the bitmap.
		canvas.drawText( in_code, 0, Math.abs(font.ascent), paint );

		int capa = 8 + width * height;
		if( mBitMapBuff != null && mBitMapBuff.capacity() < capa)mBitMapBuff = null;
		// A fresh direct buffer is allocated on every call, so a buffer returned earlier keeps its
		// contents.
		mBitMapBuff = ByteBuffer.allocateDirect( capa );
		mBitMapBuff.order( ByteOrder.LITTLE_ENDIAN );				// 下位バイトから格納
		mBitMapBuff.putInt( index, width );  index += 4;
		mBitMapBuff.putInt( index, height ); index += 4;
		
		for( int y = 0; y < height; y++ ){
			for( int x = 0; x < width; x++ ){
				mBitMapBuff.put( index, (byte)Color.alpha( bmp.getPixel(x,y) ) );
				index++;
			}
		}

		// Frees the bitmap's pixels at once; the alpha bytes already live in the buffer.
		bmp.recycle();
		
		return mBitMapBuff;
	}
	
	// パブリック・プライベート関数 =====================================================
	// メインアクティビティ初期化
	public static void initMainActivity(Activity in_context)
	{
		// Only the first call stores the activity and adds the wrap-content layout over the
		// content view; later calls reach assert(false), which acts only when assertions are
		// enabled.
		if(mMainActivity == null){
			mMainActivity = in_context;
			mLayout = new RelativeLayout(in_context);
			mMainActivity.addContentView(mLayout, new ViewGroup.LayoutParams(WC, WC) );
		} else {
			assert(false);
		}
		// Runs on every call, but the receiver is still built only once.
		Keyboard.init_IMEReceiver();
	}

	public static Activity getMainActivity()
	{
		return mMainActivity;
	}
	
	// メインレイアウト取得
	public static RelativeLayout getMainLayout()
	{
		return mLayout;
	}

	public static Handler getMainHandler()
	{
		return mHandler;
	}
	
	// ファイル書き込み、読み込み
	public static ByteBuffer CreateFileSrc(String in_fname)
	{
		// Reads the whole file with one read into a direct buffer sized to the file, and returns
		// null when the file is missing or any exception occurs. After put, the buffer's position
		// equals the file length.
		ByteBuffer pFile = null;
		try
		{
			String fname = GetFilesPath()+in_fname;
			File f = new File(fname);
			if(f.exists() == false){
				pFile = null;
			} else {
				FileInputStream fis = new FileInputStream(f);
				pFile = ByteBuffer.allocateDirect( (int)f.length() );
				byte[] bFile = new byte[(int)f.length()];
				fis.read(bFile);
				pFile.put( bFile );
				fis.close();
			}
		}
		catch(Exception e)
		{
			LogMes.e("VT4", "CreateFileSrc : " + e.getMessage());
			pFile = null;
		}
		
		return pFile;
	}
	
	public static boolean WriteFileSrc(String in_fname, ByteBuffer in_src)
	{
		// Creates the parent directories and the file as needed, then replaces the file's contents
		// with in_src. Returns false when mkdirs or createNewFile fails or an IOException occurs.
		boolean OK = false;
		try
		{
			// ディレクトリの存在をチェック
			String fname = GetFilesPath()+in_fname;
			File f = new File(fname);
			File dir = f.getParentFile();
			if (!dir.exists())
			{
				OK = dir.mkdirs();
			}
			else
			{
				OK = true;
			}
			
			if (OK)
			{
				if(f.exists() == false)
				{
					OK = f.createNewFile();
				}
			}
			
			if (OK)
			{
				OutputStream os = new FileOutputStream(f);
				// Reads capacity bytes from the current position, so in_src must sit at position 0
				// with its limit at capacity; a shorter remainder throws BufferUnderflowException,
				// which the IOException catch does not handle. The read also advances in_src's
				// position.
				byte[] bFile = new byte[in_src.capacity()];
				in_src.get(bFile);
				try {
					os.write(bFile);
				} finally {
					os.close();
				}
		
				LogMes.i("VT4", "WriteFileSrc " + in_src.capacity() + "Bytes");
			}
		}
		catch(IOException e)
		{
			LogMes.e("VT4", "WriteFileSrc : " + e.getMessage());
			OK = false;
		}
		return OK;
	}
	///////////////////////////////////////////////////////
	// 日志文件设定
	final static String LOG_FILE_NAME = "/GAMEDATA/VRTennics_log.txt";
	/**
	 * Directory for numbered files when DIV_LOG_FILES is set, with LOG_FILE_NAME as the single
	 * file otherwise; both are relative to the external storage root.
	 */
	final static String LOG_DIRFILE_NAME = "/GAMEDATA/VRTennics_log";
	/////
	private final static int MAX_FILE_LINES = 10000;
	/**
	 * Suffix of the numbered file now being written.
	 */
	private static int logFileCount = 0;
	private static int bufferLogCount = 0;
	/**
	 * Lines written since start or since the last delete; this count picks the file.
	 */
	private static int logFileLinesAll = 0;
	private final static int BUFFER_FILE_LINES = 100;
	private final static boolean DIV_LOG_FILES = true;// 是否使用分割文件
	private final static boolean IS_BUFFER_FLUSH = true;
	/**
	 * Lines waiting to be appended.
	 */
	private static Vector<String> vContent = new Vector<String>(50);
	
	// 删除logFile
	public static void deleteLogFileOfSDCard(){
		// Does nothing when external storage is not mounted, not even the counter reset. Otherwise
		// it deletes the log directory's files and the directory, or a plain file at that path,
		// ignores any exception, then drops buffered lines and zeroes the counters so the next
		// write starts at 0.txt.
		boolean sdCardEnable = Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED);  
		if(sdCardEnable){  
            
            try {  
                String savePath = Environment.getExternalStorageDirectory().getPath();  
                savePath += LOG_DIRFILE_NAME;  
                File file = new File(savePath);  
                if(file.isDirectory()){  
                    for (File f : file.listFiles()) f.delete();
                    file.delete();  
                }  
                if(file.exists()){  
                	file.delete();
            	}
            } catch (Exception e) {  
            }			
			if (vContent.size() > 0)
				vContent.removeAllElements();
			bufferLogCount = 0;
			logFileCount = 0;
			logFileLinesAll = 0;
		}
	}
	
	public static void WriteStringToSDCard(String logInfo){
		// Runs only with external storage mounted. With IS_BUFFER_FLUSH the lines gather in vContent
		// and are appended BUFFER_FILE_LINES at a time. With DIV_LOG_FILES they go to numbered files
		// in LOG_DIRFILE_NAME, a new one after every MAX_FILE_LINES lines.
		boolean sdCardEnable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
		if(sdCardEnable){
			vContent.add(logInfo);
			bufferLogCount++;
			if (IS_BUFFER_FLUSH && bufferLogCount < BUFFER_FILE_LINES)
				return;

			String savePath = Environment.getExternalStorageDirectory().getPath();
			FileWriter fw = null;
			try {
				for (String line : vContent) {
					boolean newFile = DIV_LOG_FILES && logFileLinesAll > 0
							&& logFileLinesAll % MAX_FILE_LINES == 0;
					if (newFile)
						logFileCount++;
					if (fw == null || newFile) {
						if (fw != null)
							fw.close();
						File file = new File(savePath + (DIV_LOG_FILES
								? LOG_DIRFILE_NAME + "/" + logFileCount + ".txt" : LOG_FILE_NAME));
						file.getParentFile().mkdirs();
						fw = new FileWriter(file, true);
					}
					fw.write(line + "\n");
					logFileLinesAll++;
				}
				fw.close();
			} catch (IOException e) {
				LogMes.e("VT4", "WriteStringToSDCard : " + e.getMessage());
				try {
					if (fw != null)
						fw.close();
				} catch (IOException ignored) {
				}
			}
			// Also runs after an IOException, so buffered lines that were not written are dropped.
			vContent.removeAllElements();
			bufferLogCount = 0;
		}
	}
	
	/**
	 * Ends in a slash so callers append a bare file name; needs mMainActivity.
	 */
	public static String GetFilesPath(){
		return "/data/data/"+mMainActivity.getPackageName()+"/files/";
	}

	public static boolean IsTablet()
	{
		DisplayMetrics met=new DisplayMetrics();   
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(met);
		// Physical width in inches is widthPixels/xdpi, and widthPixels follows the current
		// orientation. Example: 1200 px at 160 dpi is 7.5, a tablet; 1080 px at 440 dpi is about
		// 2.45, not one. The xdpi test avoids dividing by zero, whose infinite result would pass.
		return met.xdpi > 0 && met.widthPixels/met.xdpi > 5.9F;
	}
}
