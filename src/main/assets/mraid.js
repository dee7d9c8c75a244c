/*
 * The SDK's MRAID bridge (MRAID 3.0 API for creatives).
 *
 * Native -> page: the renderer evaluates the mraid.* calls of MraidOutboundCommand (setPlacementType,
 * fireStateChangeEvent, fireReadyEvent, ...).
 * Page -> native: every command goes to window.mraidBridge.inboundCommand("name?key=value&..."),
 * values URI-encoded, which MraidInboundCommand parses.
 */
(function (window) {
    'use strict';
    if (window.mraid) return;

    var LogLevelEnum = { DEBUG: 0, INFO: 1, WARNING: 2, ERROR: 3, NONE: 4 };
    var EVENTS = {
        ERROR: 'error',
        READY: 'ready',
        SIZECHANGE: 'sizeChange',
        STATECHANGE: 'stateChange',
        VIEWABLECHANGE: 'viewableChange',
        EXPOSURECHANGE: 'exposureChange',
        AUDIOVOLUMECHANGE: 'audioVolumeChange'
    };

    var listeners = {};
    var state = 'loading';
    var placementType = 'inline';
    var viewable = false;
    var screenSize = { width: 0, height: 0 };
    var maxSize = { width: 0, height: 0 };
    var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
    var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
    var supportedFeatures = { sms: false, tel: false, calendar: false, storePicture: false, inlineVideo: false };
    var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
    var resizeProperties = { width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true };
    var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };

    var mraid = {};
    mraid.LogLevelEnum = LogLevelEnum;
    mraid.EVENTS = EVENTS;
    mraid.logLevel = LogLevelEnum.NONE;

    function log(level, message) {
        if (level >= mraid.logLevel && mraid.logLevel !== LogLevelEnum.NONE) {
            console.log('[mraid] ' + message);
        }
    }

    function copy(object) {
        var result = {};
        for (var key in object) {
            if (Object.prototype.hasOwnProperty.call(object, key)) result[key] = object[key];
        }
        return result;
    }

    function isKnownEvent(event) {
        for (var key in EVENTS) {
            if (EVENTS[key] === event) return true;
        }
        return false;
    }

    function fire(event, args) {
        var handlers = (listeners[event] || []).slice();
        log(LogLevelEnum.DEBUG, 'fire ' + event + ' ' + JSON.stringify(args) + ' to ' + handlers.length + ' listener(s)');
        for (var i = 0; i < handlers.length; i++) {
            try {
                handlers[i].apply(window, args);
            } catch (e) {
                log(LogLevelEnum.ERROR, 'listener of ' + event + ' failed: ' + e);
            }
        }
    }

    function callNative(command, params) {
        var query = [];
        for (var key in params) {
            if (Object.prototype.hasOwnProperty.call(params, key) && params[key] !== undefined && params[key] !== null) {
                query.push(key + '=' + encodeURIComponent(String(params[key])));
            }
        }
        var message = command + (query.length ? '?' + query.join('&') : '');
        log(LogLevelEnum.DEBUG, 'to native: ' + message);
        var bridge = window.mraidBridge;
        if (bridge && typeof bridge.inboundCommand === 'function') {
            bridge.inboundCommand(message);
        } else {
            log(LogLevelEnum.ERROR, 'no native bridge for ' + message);
        }
    }

    function error(message, action) {
        log(LogLevelEnum.ERROR, action + ': ' + message);
        fire(EVENTS.ERROR, [message, action]);
    }

    // ---------------------------------------------------------------- creative API (MRAID 3.0)

    mraid.getVersion = function () { return '3.0'; };

    mraid.addEventListener = function (event, listener) {
        if (!isKnownEvent(event) || typeof listener !== 'function') {
            error('Unknown event or listener is not a function: ' + event, 'addEventListener');
            return;
        }
        (listeners[event] = listeners[event] || []).push(listener);
    };

    mraid.removeEventListener = function (event, listener) {
        var handlers = listeners[event];
        if (!handlers) return;
        if (listener === undefined) {
            delete listeners[event];
            return;
        }
        var index = handlers.indexOf(listener);
        if (index >= 0) handlers.splice(index, 1);
    };

    mraid.getState = function () { return state; };
    mraid.getPlacementType = function () { return placementType; };
    mraid.isViewable = function () { return viewable; };

    mraid.open = function (url) {
        if (!url) {
            error('URL is required', 'open');
            return;
        }
        callNative('open', { url: url });
    };

    mraid.close = function () {
        if (state === 'hidden') return;
        callNative('close');
    };

    mraid.unload = function () { callNative('unload'); };

    mraid.expand = function (url) {
        if (placementType === 'interstitial' || state === 'expanded' || state === 'hidden' || state === 'loading') {
            error('Cannot expand in state ' + state + ' (' + placementType + ')', 'expand');
            return;
        }
        callNative('expand', { url: url, shouldUseCustomClose: expandProperties.useCustomClose });
    };

    mraid.useCustomClose = function (useCustomClose) {
        expandProperties.useCustomClose = !!useCustomClose;
        callNative('usecustomclose', { shouldUseCustomClose: !!useCustomClose });
    };

    mraid.getExpandProperties = function () { return copy(expandProperties); };
    mraid.setExpandProperties = function (properties) {
        for (var key in properties) {
            if (key !== 'isModal' && Object.prototype.hasOwnProperty.call(expandProperties, key)) {
                expandProperties[key] = properties[key];
            }
        }
    };

    mraid.getResizeProperties = function () { return copy(resizeProperties); };
    mraid.setResizeProperties = function (properties) {
        for (var key in properties) {
            if (Object.prototype.hasOwnProperty.call(resizeProperties, key)) resizeProperties[key] = properties[key];
        }
    };

    mraid.resize = function () {
        callNative('resize', copy(resizeProperties));
    };

    mraid.getOrientationProperties = function () { return copy(orientationProperties); };
    mraid.setOrientationProperties = function (properties) {
        for (var key in properties) {
            if (Object.prototype.hasOwnProperty.call(orientationProperties, key)) orientationProperties[key] = properties[key];
        }
        callNative('setOrientationProperties', copy(orientationProperties));
    };

    mraid.getCurrentAppOrientation = function () {
        return {
            orientation: screenSize.width > screenSize.height ? 'landscape' : 'portrait',
            locked: orientationProperties.forceOrientation !== 'none'
        };
    };

    mraid.getScreenSize = function () { return copy(screenSize); };
    mraid.getMaxSize = function () { return copy(maxSize); };
    mraid.getCurrentPosition = function () { return copy(currentPosition); };
    mraid.getDefaultPosition = function () { return copy(defaultPosition); };
    mraid.getLocation = function () { return -1; };

    mraid.supports = function (feature) { return supportedFeatures[feature] === true; };

    mraid.storePicture = function (uri) { callNative('storePicture', { uri: uri }); };
    mraid.createCalendarEvent = function (parameters) {
        callNative('createCalendarEvent', { eventJSON: JSON.stringify(parameters) });
    };
    mraid.playVideo = function (uri) { callNative('playVideo', { uri: uri }); };

    // The SDK's extension for rewarded creatives: the reward is granted.
    mraid.rewardGranted = function () { callNative('rewardGranted'); };

    // ---------------------------------------------------------------- native -> page

    mraid.setPlacementType = function (type) {
        placementType = String(type).toUpperCase() === 'INTERSTITIAL' ? 'interstitial' : 'inline';
    };

    mraid.setScreenSize = function (width, height) {
        screenSize = { width: width, height: height };
    };

    mraid.setMaxSize = function (width, height) {
        maxSize = { width: width, height: height };
        if (currentPosition.width === 0 && currentPosition.height === 0) {
            currentPosition = { x: 0, y: 0, width: width, height: height };
            defaultPosition = copy(currentPosition);
        }
    };

    mraid.setSupports = function (sms, tel, calendar, storePicture, inlineVideo) {
        supportedFeatures = { sms: !!sms, tel: !!tel, calendar: !!calendar, storePicture: !!storePicture, inlineVideo: !!inlineVideo };
    };

    mraid.fireStateChangeEvent = function (newState) {
        if (state === newState) return;
        state = newState;
        fire(EVENTS.STATECHANGE, [state]);
    };

    mraid.fireReadyEvent = function () {
        if (state === 'loading') state = 'default';
        fire(EVENTS.READY, []);
    };

    mraid.fireViewableChangeEvent = function (isViewable) {
        if (viewable === !!isViewable) return;
        viewable = !!isViewable;
        fire(EVENTS.VIEWABLECHANGE, [viewable]);
    };

    mraid.fireSizeChangeEvent = function (width, height) {
        currentPosition.width = width;
        currentPosition.height = height;
        fire(EVENTS.SIZECHANGE, [width, height]);
    };

    mraid.fireExposureChangeEvent = function (exposedPercentage, x, y, width, height, occlusionRectangles) {
        var visibleRectangle = exposedPercentage > 0 ? { x: x, y: y, width: width, height: height } : null;
        fire(EVENTS.EXPOSURECHANGE, [exposedPercentage, visibleRectangle, occlusionRectangles]);
    };

    mraid.fireAudioVolumeChangeEvent = function (volumePercentage) {
        fire(EVENTS.AUDIOVOLUMECHANGE, [volumePercentage]);
    };

    mraid.fireErrorEvent = function (message, action) {
        error(message, action);
    };

    window.mraid = mraid;
})(window);
