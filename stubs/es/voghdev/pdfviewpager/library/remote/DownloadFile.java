// Stand-in for pdfviewpager's DownloadFile (es.voghdev.pdfviewpager.library.remote): downloads a URL into
// a local file and reports through its Listener.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    void download(String url, String destinationPath);

    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
