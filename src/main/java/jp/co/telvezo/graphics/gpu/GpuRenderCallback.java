package jp.co.telvezo.graphics.gpu;

/**
 * カメラ映像のレンダリングに割り込むアプリのコールバック
 */
public interface GpuRenderCallback {
	/**
	 * コールバックが設定された時に GL スレッドで呼ばれる
	 */
	void onRenderStart();

	/**
	 * カメラ映像を描画した後に, 描画先のフレームバッファが有効な状態で呼ばれる
	 */
	void onPostRender(int width, int height);

	/**
	 * GL スレッドの終了時に呼ばれる
	 */
	void onRenderStop();
}
