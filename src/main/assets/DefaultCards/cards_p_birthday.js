{
 "timestamp": "1",
 "ids": [
  "bp1",
  "bp2"
 ],
 "data": {
  "bp1": {
   "Orientation": 1,
   "bckimageid": "b1",
   "FancyTexts": [
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.15,
     "percLeft": 0.1,
     "intFontColor": -1,
     "intFontSize": 40,
     "strFontName": "cursive 1.ttf",
     "strMessageText": "Happy Birthday",
     "alignment": 17,
     "rotation": 0,
     "z": 0,
     "effect": 0
    },
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.75,
     "percLeft": 0.1,
     "intFontColor": -16777216,
     "intFontSize": 20,
     "strFontName": "sans 1.ttf",
     "strMessageText": "Many happy returns",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    }
   ],
   "Cliparts": [
    {
     "percHeight": 0.25,
     "percWidth": 0.25,
     "percTop": 0.4,
     "percLeft": 0.4,
     "imageid": "c3",
     "rotation": 0
    }
   ]
  },
  "bp2": {
   "Orientation": 1,
   "bckimageid": "b2",
   "FancyTexts": [
    {
     "percHeight": 0.2,
     "percWidth": 0.8,
     "percTop": 0.4,
     "percLeft": 0.1,
     "intFontColor": -65536,
     "intFontSize": 33,
     "strFontName": "cursive 1.ttf",
     "strMessageText": "Have a sweet day",
     "alignment": 17,
     "rotation": 0,
     "z": 0
    }
   ],
   "Cliparts": [
    {
     "percHeight": 0.25,
     "percWidth": 0.25,
     "percTop": 0.1,
     "percLeft": 0.1,
     "imageid": "c1",
     "rotation": 0
    }
   ]
  }
 }
}