/*
 * Runs queued GATT reads, writes and notification changes one after another on a worker thread
 * started by initialize. A caller builds a BleRequest and enqueues it under queueLock. The worker
 * calls processQueue in a loop; it takes the head request, makes it currentRequest and runs the
 * matching send method. That method issues the GATT call and polls the busy flag until
 * onWriteResult clears it or about 150 ms pass. Blocking callers poll checkRequestStatus until the
 * current request reports done or timeout, which clears currentRequest so the next one can start.
 * The worker, the callers and onWriteResult share busy, lastResult and currentRequest.
 */
package com.melvivan.utman.firmware;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.melvivan.base.utils.DateUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.BleUuids;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleGattQueue {
    private final static String logTag = "a";
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;
    /**
     * Guards pendingRequests and currentRequest. processQueue holds it for the whole send,
     * including the wait of up to about 150 ms, so a caller checking status blocks until the send
     * returns.
     */
    private final Lock queueLock = new ReentrantLock();
    public Timer timer;
    /**
     * When the Bluetooth service or adapter is unavailable, initialize returns false and neither
     * the queues nor the worker are created.
     */
    public BleGattQueue(Context context, BluetoothGatt gatt) {
        if (gatt == null) {
            throw new IllegalArgumentException("BluetoothGatt must not be null!");
        }
        bluetoothGatt = gatt;
        initialize(context);
    }

    /**
     * Every send method calls this before touching the GATT. It reports false while busy is set,
     * so a send tried while an earlier operation still waits on onWriteResult is marked failed.
     */
    public boolean isReady() {
        if (bluetoothAdapter == null) {
            return false;
        }

        if (bluetoothGatt == null) {
            return false;
        }

        if (busy) {
            MelvivanLog.debug(logTag, "Cannot start operation : Blocked");

            return false;
        }

        return true;
    }

    boolean initialized = false;

    /**
     * Synchronized and guarded by initialized, so a repeated call does not start a second worker.
     */
    private synchronized boolean initialize(Context context) {
        if (initialized) return true;

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            return false;
        }

        pendingRequests = new LinkedList<BleRequest>();
        nonBlockingWrites = new LinkedList<BleRequest>();

        running = true;
        // worker that drains the request queue until stop() is called
        workerThread = new Thread() {
            public void run() {
                while (running) {
                    processQueue();

                    try {
                        // Pauses 100000 ns (0.1 ms) between passes. While a request is current,
                        // processQueue itself sleeps 10 ms per pass.
                        Thread.sleep(0, 100000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        workerThread.start();

        initialized = true;

        return initialized;
    }

    /**
     * The worker loop ends after its current pass; requests still in pendingRequests are not sent.
     */
    public void stop() {
        running = false;
        initialized = false;
    }

    /**
     * volatile because stop() writes it on a caller thread while the worker reads it on each pass.
     */
    volatile boolean running = false;

    /**
     * Stores the single byte as the characteristic's value, then follows the same queue-and-wait
     * path and return codes as writeCharacteristic.
     */
    public int writeCharacteristicValue(BluetoothGattCharacteristic characteristic, byte value) {
        characteristic.setValue(new byte[]{value});
        MelvivanLog.info(logTag, "writeCharacteristic: byte:" + value);
        BleRequest request = new BleRequest();
        request.status = RequestStatus.not_queued;
        request.characteristic = characteristic;
        request.type = RequestType.wrBlocking;

        enqueue(request);
        long start = DateUtils.now();
        while (true) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checked before the status, so a request that never becomes current still returns.
            // abandonRequest then removes it from the queue or clears it as current.
            if((int) (DateUtils.now() - start) >= 800) {
                abandonRequest(request);
                return -1;
            }

            // Any status other than done or timeout keeps the loop polling every 2 ms. That
            // includes failed, and no_such_request while the request is still queued.
            RequestStatus status = checkRequestStatus(request);

            // 0 only means the worker finished the write; the GATT status held in lastResult is
            // not returned here.
            if(status == RequestStatus.done) {
                return 0;
            } else if(status == RequestStatus.timeout) {
                return -3;
            }
        }
    }

    /**
     * Sends whatever value is already set on the characteristic. Returns 0 when the worker marks
     * it done and -3 when the worker times it out. Returns -1 when DateUtils.now() has advanced by
     * 800 since enqueue before either happens.
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        MelvivanLog.info(logTag, "writeCharacteristic: " + Arrays.toString(characteristic.getValue()));
        BleRequest request = new BleRequest();
        request.status = RequestStatus.not_queued;
        request.characteristic = characteristic;
        request.type = RequestType.wrBlocking;

        enqueue(request);

        long start = DateUtils.now();

        while (true) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if((int) (DateUtils.now() - start) >= 800) {
                abandonRequest(request);
                return -1;
            }

            RequestStatus status = checkRequestStatus(request);

            if(status == RequestStatus.done) {
                return 0;
            } else if(status == RequestStatus.timeout) {
                return -3;
            }
        }
    }

    /**
     * The worker sends this write without waiting for onWriteResult. The method always returns
     * true; a GATT that is not ready only marks the request failed.
     */
    public boolean writeCharacteristicAsync(BluetoothGattCharacteristic characteristic) {
        MelvivanLog.info(logTag, "writeCharacteristicNonBlock: " + Arrays.toString(characteristic.getValue()));
        BleRequest request = new BleRequest();
        request.status = RequestStatus.not_queued;
        request.characteristic = characteristic;
        request.type = RequestType.wr;

        enqueue(request);
        return true;
    }

    public List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null) {
            return null;
        }

        return bluetoothGatt.getServices();
    }

    /**
     * Polls the request with no sleep and no deadline of its own. It returns only once the
     * worker's request shows done (0) or timeout (-3).
     */
    public int setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        BleRequest request = new BleRequest();
        request.status = RequestStatus.not_queued;
        request.characteristic = characteristic;
        request.type = RequestType.nsBlocking;
        request.enable = enabled;

        enqueue(request);

        while (true) {
            RequestStatus status = checkRequestStatus(request);

            if(status == RequestStatus.done) {
                return 0;
            } else if(status == RequestStatus.timeout) {
                return -3;
            }
        }
    }

    /**
     * Sleeps 1 ms per count, so each delay(1) in the send loops makes one poll of busy last at
     * least 1 ms.
     */
    public void delay(int timeout) {
        while (timeout-- > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A send method sets it right after issuing the GATT call. onWriteResult clears it, or the
     * send method does when its own wait runs out.
     */
    private volatile boolean busy = false;
    /**
     * Status last passed to onWriteResult; a send method returns it when it sees busy cleared.
     */
    private volatile int lastResult = 0;
    /**
     * FIFO of requests not yet started; null until initialize creates it.
     */
    private volatile LinkedList<BleRequest> pendingRequests;
    private volatile LinkedList<BleRequest> nonBlockingWrites;
    /**
     * While this is non-null, processQueue starts nothing new. It is cleared only by
     * checkRequestStatus on done or timeout, or by abandonRequest.
     */
    private volatile BleRequest currentRequest = null;

    /**
     * Takes the GATT callback's status for the blocking write or notification change in flight,
     * which ends its wait.
     */
    public void onWriteResult(int status) {
        lastResult = status;
        busy = false;
    }

    /**
     * timer is public and never assigned in this class, so this cancels whatever Timer a caller
     * set. A cancelled java.util.Timer accepts no further tasks.
     */
    public void cancelTimer() {
        if(timer != null) timer.cancel();
    }

    /**
     * Numbers a request one past the last queued index, or 0 when the queue is empty. For example,
     * queued indexes 4 and 5 give the new request 6, while an empty queue restarts at 0 even after
     * earlier requests.
     */
    private boolean enqueue(BleRequest request) {
        queueLock.lock();

        if (pendingRequests.peekLast() != null) {
            request.index = pendingRequests.peekLast().index + 1;
        } else {
            request.index = 0;
        }

        pendingRequests.add(request);

        queueLock.unlock();
        return true;
    }

    /**
     * Drops a request its caller no longer waits for, whether still queued or current.
     */
    private void abandonRequest(BleRequest request) {
        queueLock.lock();
        // A current request's send has already returned, because processQueue holds the lock
        // throughout it. Clearing it here only frees the slot for the next request.
        if (request == currentRequest) {
            currentRequest = null;
        } else {
            pendingRequests.remove(request);
        }
        queueLock.unlock();
    }

    /**
     * Reports a status only for the current request; a queued or already cleared request gives
     * no_such_request. Reading done or timeout clears currentRequest, so the first check that sees
     * it consumes it and any later check returns no_such_request.
     */
    public RequestStatus checkRequestStatus(BleRequest request) {
        queueLock.lock();

        if (request == currentRequest) {
            RequestStatus status = currentRequest.status;

            if (status == RequestStatus.done) {
                currentRequest = null;
            }

            if (status == RequestStatus.timeout) {
                currentRequest = null;
            }

            queueLock.unlock();
            return status;
        }

        queueLock.unlock();

        return RequestStatus.no_such_request;
    }

    Thread workerThread = null;

    /**
     * One worker pass under queueLock. While a request is current, the pass only counts the wait;
     * otherwise it dequeues the head and runs its send method.
     */
    private void processQueue() {
        queueLock.lock();

        if (currentRequest != null) {
            MelvivanLog.debug(logTag, "executeQueue, curBleRequest running");
            try {
                // Each pass here sleeps 10 ms with the lock held. After more than 150 passes (at
                // least 1.5 s), a request nobody cleared is marked timeout, for example one whose
                // send left it failed or processing.
                currentRequest.waitCount++;
                if(currentRequest.waitCount > 150) {
                    currentRequest.status = RequestStatus.timeout;
                }
                Thread.sleep(10, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            queueLock.unlock();
            return;
        }


        if (pendingRequests == null) {
            queueLock.unlock();
            return;
        }

        if (pendingRequests.size() == 0) {
            queueLock.unlock();
            return;
        }

        BleRequest request = pendingRequests.removeFirst();

        switch (request.type) {
            case wrBlocking:
                if (request.timeout == 0) request.timeout = 150;
                currentRequest = request;
                // On -2 the request stays current with status failed; the caller's abandonRequest
                // or the wait counter above clears it later.
                if (sendBlockingWrite(request) == -2) {
                    MelvivanLog.debug(logTag, "executeQueue wrBlocking: error, BLE was busy or connection disconnected");
                    queueLock.unlock();
                    return;
                }
                break;
            case rdBlocking:
                if (request.timeout == 0) request.timeout = 150;
                // rdBlocking also resets waitCount, so its wait count starts from zero.
                request.waitCount = 0;
                currentRequest = request;
                if (sendBlockingRead(request) == -2) {
                    MelvivanLog.debug(logTag, "executeQueue rdBlocking: error, BLE was busy or connection disconnected");
                    queueLock.unlock();
                    return;
                }
                break;
            case wr:
                // wr is sent and dropped within this pass without becoming current, so the next
                // request can start on the following pass. nonBlockingWrites holds it only during
                // the send.
                nonBlockingWrites.add(request);
            {
                sendNonBlockingWrite(request);
                nonBlockingWrites.remove(request);
            }
            break;
            case rd:
                // rd requests are dequeued and discarded.
                break;
            case nsBlocking:
                if (request.timeout == 0) request.timeout = 150;
                currentRequest = request;
                if (sendNotificationRequest(request) == -2) {
                    MelvivanLog.debug(logTag, "executeQueue nsBlocking: error, BLE was busy or connection disconnected");
                    queueLock.unlock();
                    return;
                }
                break;
        }

        queueLock.unlock();
    }

    /**
     * Issues the write without setting busy, so it does not hold back later sends. When the GATT
     * is not ready it returns -2 and marks the request failed.
     */
    public int sendNonBlockingWrite(BleRequest request) {
        request.status = RequestStatus.processing;
        if (isReady() == false) {
            request.status = RequestStatus.failed;
            return -2;
        }
        bluetoothGatt.writeCharacteristic(request.characteristic);
        MelvivanLog.verbose(logTag, "sendNonBlockingWriteRequest: 最终写入时间："+System.currentTimeMillis());
        return 0;
    }

    /**
     * Issues the read, sets busy and polls it about every millisecond. After more than 150 polls
     * it clears busy itself, marks the request timeout and returns -1; otherwise it marks it done
     * and returns lastResult.
     */
    public int sendBlockingRead(BleRequest request) {
        request.status = RequestStatus.processing;
        if (isReady() == false) {
            request.status = RequestStatus.failed;
            return -2;
        }

        MelvivanLog.debug(logTag, "sendBlockingReadRequest: readCharacteristic" + request.characteristic);
        bluetoothGatt.readCharacteristic(request.characteristic);
        busy = true;

        int timeout = 0;

        while (busy) {
            timeout++;
            delay(1);

            if (timeout > 150) {
                busy = false;
                request.status = RequestStatus.timeout;
                return -1;
            }
        }

        request.status = RequestStatus.done;

        return lastResult;
    }

    /**
     * Same wait as sendBlockingRead around a characteristic write. processQueue only acts on -2,
     * so -1 reaches the caller as status timeout, and the GATT status itself is not passed on.
     */
    public int sendBlockingWrite(BleRequest request) {
        request.status = RequestStatus.processing;

        if (isReady() == false) {
            request.status = RequestStatus.failed;
            return -2;
        }
        bluetoothGatt.writeCharacteristic(request.characteristic);
        busy = true;

        int timeout = 0;

        while (busy) {
            timeout++;
            delay(1);

            if (timeout > 150) {
                busy = false;
                request.status = RequestStatus.timeout;
                return -1;
            }
        }

        request.status = RequestStatus.done;

        return lastResult;
    }

    /**
     * Enables notification locally, then writes the descriptor for
     * BleUuids.clientConfigDescriptor. Returns -1 for a null characteristic or
     * timeout, -2 when not ready or on an exception, and -3 when the local change fails or the
     * descriptor is absent.
     */
    public int sendNotificationRequest(BleRequest request) {
        request.status = RequestStatus.processing;

        int timeout = 0;

        // These early returns leave the status as processing, so the request stays current until
        // the worker's wait counter marks it timeout.
        if (request.characteristic == null) {
            return -1;
        }

        if (isReady() == false) {
            return -2;
        }

        try {
            if (bluetoothGatt.setCharacteristicNotification(request.characteristic, request.enable) == false) {
                return -3;
            }

            BluetoothGattDescriptor descriptor = request.characteristic
                    .getDescriptor(BleUuids.clientConfigDescriptor);
            if (descriptor != null) {
                if (request.enable) {
                    descriptor
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    descriptor
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                bluetoothGatt.writeDescriptor(descriptor);
                // busy is set only after writeDescriptor. The wait mirrors the blocking read and
                // write: more than 150 polls gives timeout and -1.
                busy = true;

                while (busy) {
                    timeout++;
                    delay(1);

                    if (timeout > 150) {
                        busy = false;
                        request.status = RequestStatus.timeout;
                        return -1;
                    }
                }

                request.status = RequestStatus.done;
                return lastResult;
            } else {
                return -3;
            }

        } catch (Exception e) {
            // Any exception from the GATT calls maps to -2, which processQueue logs as busy or
            // disconnected.
            return -2;
        }
    }

    /**
     * processQueue runs wrBlocking, rdBlocking and nsBlocking as the current request and waits on
     * them, sends wr without waiting, and discards rd.
     */
    public enum RequestType {
        wrBlocking,
        wr,
        rdBlocking,
        rd,
        nsBlocking
    }

    /**
     * This class sets not_queued on creation and processing when a send starts, then done, timeout
     * or failed. no_such_request comes only from checkRequestStatus.
     */
    public enum RequestStatus {
        not_queued,
        queued,
        processing,
        timeout,
        done,
        no_such_request,
        failed
    }

    /**
     * Shared between the caller's thread and the worker. status is volatile because the worker
     * writes it while the caller polls, and waitCount counts worker passes while the request is
     * current.
     */
    public class BleRequest {
        public int index;
        public BluetoothGattCharacteristic characteristic;
        public volatile RequestStatus status;
        public RequestType type;
        public boolean enable;
        public int timeout;
        public int waitCount;
    }
}
