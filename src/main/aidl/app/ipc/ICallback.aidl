package app.ipc;

interface ICallback {
    void send(int statusCode, in Bundle resultData);
}
