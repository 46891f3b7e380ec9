// MRAID 3.0 object for ad creatives. Calls to native go out as mraid://<command>?<params> URLs;
// native sets state through the _-prefixed functions (MraidBridgeImpl).
(function () {
  if (window.mraid) return;
  var state = 'loading', placementType = 'inline', viewable = false, supported = {}, listeners = {};
  var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
  var defaultPosition = {x: 0, y: 0, width: 0, height: 0}, currentPosition = defaultPosition;
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
  var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
  var resizeProperties = {width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true};

  function call(command, params) {
    var query = [];
    for (var key in params || {}) {
      if (params[key] !== undefined && params[key] !== null) query.push(key + '=' + encodeURIComponent(params[key]));
    }
    window.location = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
  }
  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).slice().forEach(function (listener) {
      try { listener.apply(null, args); } catch (e) { console.log('mraid ' + event + ' listener: ' + e); }
    });
  }
  function copy(object) { var c = {}; for (var key in object) c[key] = object[key]; return c; }
  function assign(target, source) { for (var key in source || {}) target[key] = source[key]; }

  window.mraid = {
    getVersion: function () { return '3.0'; },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      if (!listener) { delete listeners[event]; return; }
      var list = listeners[event] || [], index = list.indexOf(listener);
      if (index >= 0) list.splice(index, 1);
    },
    open: function (url) { call('open', {url: url}); },
    close: function () { call('close'); },
    expand: function (url) { call('expand', {url: url}); },
    resize: function () { call('resize', resizeProperties); },
    playVideo: function (url) { call('playVideo', {url: url}); },
    useCustomClose: function (value) { expandProperties.useCustomClose = !!value; call('useCustomClose', {useCustomClose: !!value}); },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (properties) {
      assign(orientationProperties, properties);
      call('setOrientationProperties', orientationProperties);
    },
    getExpandProperties: function () { return copy(expandProperties); },
    setExpandProperties: function (properties) { assign(expandProperties, properties); },
    getResizeProperties: function () { return copy(resizeProperties); },
    setResizeProperties: function (properties) { assign(resizeProperties, properties); },
    supports: function (feature) { return supported[feature] === true; },
    getScreenSize: function () { return copy(screenSize); },
    getMaxSize: function () { return copy(maxSize); },
    getDefaultPosition: function () { return copy(defaultPosition); },
    getCurrentPosition: function () { return copy(currentPosition); },

    // Native side
    _setState: function (value) {
      if (value === state) return;
      state = value;
      fire('stateChange', value);
    },
    _fireReady: function () { fire('ready'); },
    _setViewable: function (value) {
      if (value === viewable) return;
      viewable = value;
      fire('viewableChange', value);
    },
    _setPlacementType: function (value) { placementType = value; },
    _setSupports: function (value) { supported = value; },
    _setScreenMetrics: function (metrics) {
      var sizeChanged = metrics.current.width !== currentPosition.width || metrics.current.height !== currentPosition.height;
      screenSize = metrics.screen;
      maxSize = metrics.max;
      defaultPosition = metrics['default'];
      currentPosition = metrics.current;
      if (sizeChanged) fire('sizeChange', currentPosition.width, currentPosition.height);
    },
    _fireError: function (command, message) { fire('error', message, command); }
  };
})();
