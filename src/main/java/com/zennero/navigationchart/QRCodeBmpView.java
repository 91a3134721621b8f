/*
 * Draws a QR code image, stretched to the view's full size, for a string given through
 * AppendBmpCodeUrl. That method encodes the text with ZXing at 800 by 800 pixels, UTF-8, error
 * correction level H and no margin, black on white. It then lays the ic_chart2 drawable over the
 * centre at a fifth of the code's width and height. Until a string has been set, or if encoding
 * fails, onDraw draws nothing.
 */
package com.zennero.navigationchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeBmpView extends View {
	/**
	 * Built QR image; null until AppendBmpCodeUrl produces one.
	 */
	Bitmap m_QRbitmap;

	public QRCodeBmpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	void AppendBmpCodeUrl(String sCodeURL){
		m_QRbitmap = createQRCodeBitmap(sCodeURL,800,800,"UTF-8","H","0",Color.BLACK,Color.WHITE,BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_chart2),0.2F);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	   super.onDraw(canvas);
       if(m_QRbitmap == null){
    	   return;
       }
       
       	int nViewWidth =  getWidth();
        int nViewHeight = getHeight();
        int nBitmapWidth = m_QRbitmap.getWidth();
        int nBitmapHeight = m_QRbitmap.getHeight();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Alpha 240 of 255 draws the code slightly translucent.
        paint.setAlpha(240);
        
                
    	Rect rect1 = new Rect(0, 0, nViewWidth, nViewHeight);
    	
    	Rect rect2 = new Rect(0, 0, nBitmapWidth, nBitmapHeight);
    	
		// The whole bitmap is scaled into the whole view, so a non-square view stretches the code
		// unevenly.
		canvas.drawBitmap(m_QRbitmap,rect2, rect1, paint);			
	}
	
    /**
     * 生成二维码Bitmap
     * 
     * @param content   // 内容
     * @param widthPix  // 图片宽度
     * @param heightPix // 图片高度
     * @param character_set  // 字符集/字符转码格式，格式为：“utf-8”
     * @param error_correction  //容错级别，格式为：“H”
     * @param margin    //空白边距，格式为：“2”
     * @param color_black   //黑色色块
     * @param color_white  // 白
     * @param logoBitmap   // logo图片
     * @param logoPercent  // logo所占百分比
     * @return Bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String character_set,
            String error_correction, String margin, int color_black, int color_white, Bitmap logoBitmap,
            float logoPercent)  
    {
        /** 1.参数合法性判断 */
        if(TextUtils.isEmpty(content)){  //字符串内容判空
            return null;
        }     
        // A size of zero passes this check; only negative sizes return null.
        if(widthPix < 0 || heightPix < 0){  //宽和高都需要 >= 0
            return null;
        }
       
        try {
            /** 2.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
           
            if (!TextUtils.isEmpty(character_set))
                hst.put(EncodeHintType.CHARACTER_SET, character_set);   //字符转码格式设置
            if (!TextUtils.isEmpty(error_correction))
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);   //容错级别设置
            if (!TextUtils.isEmpty(margin))
                hst.put(EncodeHintType.MARGIN, margin);  //空白边距设置

            // The encoder returns a matrix of the requested size; a WriterException leads to the
            // null return at the end.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[widthPix * heightPix];

            // Pixels are stored row by row at y * width + x; with width 800, the point x 3, y 2
            // lands at index 1603.
            for (int y = 0; y < heightPix; y++){  //下面这里按照二维码的算法，逐个生成二维码的图片，
                for (int x = 0; x < widthPix; x++){   //两个for循环是图片横向遍历的结果
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = color_black;
                    } else {
                        pixels[y * widthPix + x] = color_white;
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            /** 5.二维码logo添加 */
            if(logoBitmap != null){
                return addLogo(bitmap, logoBitmap, logoPercent);
            }

            return bitmap;
        } catch (WriterException e) {
        }
        // Reached only after an encoding failure, which is swallowed above.
        return null;
    }

    /**
     * 向二维码图片添加logo
     * @param srcBitmap     原图片（生成的简单二维码图片）
     * @param logoBitmap    logo图片
     * @param logoPercent   logo所占百分比
     * @return Bitmap
     */
    private static Bitmap addLogo(Bitmap srcBitmap, Bitmap logoBitmap, float logoPercent)    {
        /** 1.参数合法性判断 */
        if (srcBitmap == null){
            return null;
        }
        if(logoBitmap == null) //logo可以为null
        {
            return srcBitmap;
        }
       
        //传值不合法时使用默认值(二维码的5分之1)
        if (logoPercent < 0F || logoPercent > 1F){
            logoPercent = 0.2F;
        }

        /** 2.获取原图片和Logo图片各自的宽、高值 */
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        /** 3.计算画布缩放的宽高比 */
        float scaleWidth = srcWidth * logoPercent / logoWidth;
        float scaleHeight = srcHeight * logoPercent / logoHeight;

        /** 4.使用Canvas绘制,合成图片 */
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        // The canvas is scaled about the code's centre and the logo is drawn centred there at its
        // natural size, so after scaling it stays centred at the new size.
        canvas.scale(scaleWidth, scaleHeight, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logoBitmap, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);

        return bitmap;
    }

}
