/*
 * Loads car data from the server. It checks connectivity once, builds the request URL from a
 * public key, downloads the body, extracts the encoded XML, decrypts it and parses it into car
 * data with one of two parsers. Problems end the stream with an error rather than throwing.
 * Offline state and I/O failures become TorteVexExceptions with user-facing messages, while key
 * lookup errors and parser TorteVexExceptions pass through unwrapped.
 */
package com.tortevex.app.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tortevex.app.data.error.ErrorStringsProvider;
import com.tortevex.app.model.CarData;
import com.tortevex.app.model.TorteVexException;
import com.tortevex.app.serverconnection.ServerConnectionSecurity;
import com.tortevex.app.xml.XMLParserHelper;

import java.io.IOException;

import rx.Observable;

public class ApplicationRepositoryImpl implements ApplicationRepository {
    private final Context context;
    private final ConnectivityRepository connectivityRepository;
    private final ApplicationService service;
    private final ServerConnectionSecurity security;
    private final ErrorStringsProvider errorStringsProvider;

    public ApplicationRepositoryImpl(Context context, ConnectivityRepository connectivityRepository, ApplicationService service, ServerConnectionSecurity security, ErrorStringsProvider errorStringsProvider) {
        this.context = context;
        this.connectivityRepository = connectivityRepository;
        this.service = service;
        this.security = security;
        this.errorStringsProvider = errorStringsProvider;
    }

    /**
     * Only the first network state is used: online starts the fetch, offline ends the stream with
     * a no-internet error.
     */
    @Override
    public Observable<CarData> fetchCarData(@NonNull FetchCarDataParam param) {
        final Observable<Boolean> networkState = connectivityRepository.getNetworkState().first();
        return networkState.flatMap(connected -> {
                    if (connected) {
                        String pubKey;
                        try {
                            // A key lookup failure is returned as a stream error, so the
                            // subscriber receives it in onError instead of it escaping the
                            // flatMap.
                            pubKey = security.getPubKeyForRequestUrl(context);
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                        return service.fetchCarData(param.getUrl(pubKey))
                                .flatMap(responseBody -> {
                                    try {
                                        // string() reads the whole body. An IOException from it,
                                        // or from the later steps, is replaced by a no-service
                                        // TorteVexException, and the original cause is dropped.
                                        String response = responseBody.string();
                                        String encodedXml = XMLParserHelper.getEncodedXml(response);
                                        // After decryption, every character outside printable
                                        // ASCII 0x20 to 0x7e is removed before parsing, including
                                        // line breaks and tabs.
                                        String xml = security.decodeMessageUsingAES(encodedXml).replaceAll("[^\\x20-\\x7e]", "");
                                        // isGetCarData selects the plain car data parser.
                                        // Otherwise the Ultimate parser runs, and it also receives
                                        // the security object.
                                        CarData data = param.isGetCarData() ?
                                                XMLParserHelper.parseCarData(context, xml) :
                                                XMLParserHelper.parseUltimateData(context, xml, security);

                                        return Observable.just(data);
                                    } catch (TorteVexException e) {
                                        // TorteVexException is passed on unchanged so its message
                                        // reaches the caller.
                                        return Observable.error(e);
                                    } catch (IOException e) {
                                        return Observable.error(new TorteVexException(errorStringsProvider.getNoServiceAvailable()));
                                    }
                                });
                    } else {
                        // The offline case never touches the key or the service; it fails at once
                        // with a no-internet message.
                        return Observable.error(new TorteVexException(errorStringsProvider.getNoInternetConnectionAvailable()));
                    }
                }
        );
    }
}
